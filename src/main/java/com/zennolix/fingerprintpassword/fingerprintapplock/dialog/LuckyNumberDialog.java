/*
 * Lets the user enter a lucky number and stores it as plain text through PreferencesUtil;
 * CheckLuckyNumberDialog compares input against the same preference. Confirming with an empty
 * field does nothing and keeps the dialog open.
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

public class LuckyNumberDialog extends Dialog implements View.OnClickListener {
    private EditText numberInput;
    private View cancelButton;
    private Context context;

    public LuckyNumberDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_lucky_number);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.bt_lucky_cancel);
        findViewById(R.id.bt_lucky_num).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        numberInput = findViewById(R.id.et_lucky_num_an);

        // When no number is stored yet, the cancel button is hidden, so the user can close the
        // dialog only by confirming a number.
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
                    // The text is stored exactly as typed, untrimmed, and replaces any earlier
                    // number, so a later check must match it character for character.
                    PreferencesUtil.setLuckyNum(context, input.toString());
                    dismiss();
                }
                break;
        }
    }
}
