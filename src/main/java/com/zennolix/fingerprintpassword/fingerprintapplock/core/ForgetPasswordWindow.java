/*
 * Adds a lucky-number prompt into the lock overlay's container. A correct answer opens
 * ChangePasswordActivity in the current lock mode; a wrong or empty one clears the field and shows
 * an error. Cancel removes the prompt and clears the container's back-key flag. Building the
 * object shows the prompt at once, and a null container leaves it inert.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zennolix.fingerprintpassword.fingerprintapplock.ChangePasswordActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyRelativeLayout;

public class ForgetPasswordWindow implements View.OnClickListener {
    private Context context;
    private BackKeyRelativeLayout container;
    private BackKeyRelativeLayout dialogView;
    private EditText luckyNumInput;

    /**
     *
     * @param container 容器View
     * @param context android上下文
     */
    public ForgetPasswordWindow(BackKeyRelativeLayout container, Context context) {
        this.container = container;
        this.context = context;
        // With no container, nothing is inflated, and dismiss also returns at once.
        if (this.container == null)
            return;

        LayoutInflater.from(context).inflate(R.layout.layout_win_lucky_num, this.container, true);

        dialogView = container.findViewById(R.id.ll_lucky_num);
        // Clicks on the dialog background reach onClick but match no case, so they only stop the
        // touch from reaching the views below.
        dialogView.setOnClickListener(this);
        View confirmButton = dialogView.findViewById(R.id.bt_lucky_num);
        View cancelButton = dialogView.findViewById(R.id.bt_lucky_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        luckyNumInput = dialogView.findViewById(R.id.et_lucky_num_an);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_lucky_num:
                CharSequence luckyNum = luckyNumInput.getText();
                // Empty input fails without reading preferences. Otherwise the stored value must
                // match the text exactly, so "07" does not match "7".
                if(!TextUtils.isEmpty(luckyNum) &&
                        PreferencesUtil.getLuckyNum(context).equals(luckyNum.toString())) {
                    int mode = PreferencesUtil.getPinPatternLockMode(context);
                    Intent intent = new Intent(context, ChangePasswordActivity.class);
                    // The extras carry the current pin or pattern mode, mark this start as not the
                    // setup flow, and pass theme id 0 with theme restore off.
                    intent.putExtra("intent_mode", mode);
                    intent.putExtra("intent_setUp", false);
                    intent.putExtra("intent_pre_theme_id", 0);
                    intent.putExtra("intent_restore_theme", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    luckyNumInput.setText("");
                    luckyNumInput.setError(context.getText(R.string.error_lucky_num));
                }
                break;
            case R.id.bt_lucky_cancel:
                dismiss();
                break;
        }
    }

    public void dismiss() {
        if (container == null) {
            return;
        }

        try {
            // A failed removal is only logged; the back-key flag is still cleared below.
            container.removeView(dialogView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag makes the overlay's next back press go home again instead of closing a
        // panel.
        if (container.isDisableBackKey()) {
            container.setDisableBackKey(false);
        }
    }
}
