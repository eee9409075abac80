/*
 * Asks the user to type the stored lucky number and, on an exact match, notifies an optional
 * LuckyNumberListener and dismisses. Wrong input is erased and an error is shown on the field.
 * Empty input is ignored and the dialog stays open.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

public class CheckLuckyNumberDialog extends Dialog implements View.OnClickListener {
    private EditText numberInput;
    private View cancelButton;
    private Context context;
    private LuckyNumberListener listener;

    public CheckLuckyNumberDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_check_lucky_number);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.bt_lucky_cancel);
        findViewById(R.id.bt_lucky_num).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        numberInput = findViewById(R.id.et_lucky_num_an);

        // With no stored number the cancel button is hidden. In that state no non-empty input can
        // equal a null or empty stored value, so the check below never succeeds.
        if (TextUtils.isEmpty(PreferencesUtil.getLuckyNum(context))) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_lucky_cancel:
                dismiss();
                break;
            case R.id.bt_lucky_num:
                CharSequence input = numberInput.getText();
                if (!TextUtils.isEmpty(input)) {
                    // Plain string equality: "007" does not match a stored "7", and spaces count
                    // as characters.
                    if (input.toString().equals(PreferencesUtil.getLuckyNum(context))) {
                        // The listener is optional; without one, a match only closes the dialog.
                        if (listener != null) {
                            listener.onLuckyNumberMatched();
                        }
                        dismiss();
                    } else {
                        // On a mismatch the typed text is erased and the resource error message is
                        // shown on the field, leaving the dialog open for another try.
                        numberInput.setText("");
                        numberInput.setError(context.getText(R.string.error_lucky_num));
                    }
                }
                break;
        }
    }

    public void setListener(LuckyNumberListener listener) {
        this.listener = listener;
    }

    public interface LuckyNumberListener {
        void onLuckyNumberMatched();
    }
}
