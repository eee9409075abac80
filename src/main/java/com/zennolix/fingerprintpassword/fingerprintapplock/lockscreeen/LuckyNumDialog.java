/*
 * Shows an inline dialog inside a given container that asks for the lucky number. A correct entry
 * closes the dialog, hides the lock screen and opens ChangePasswordActivity; a wrong or empty
 * entry clears the field and shows an error. The constructor inflates the dialog into the
 * container and wires the buttons, and dismiss() removes it again.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zennolix.fingerprintpassword.fingerprintapplock.ChangePasswordActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyRelativeLayout;

/**
 * 幸运数字对话框
 */
public class LuckyNumDialog implements View.OnClickListener {

    private Context context;

    private LockScreenWindow lockScreen;
    private RelativeLayout container;
    private BackKeyRelativeLayout dialogView;
    private EditText numberInput;

    public LuckyNumDialog(LockScreenWindow lockScreen, RelativeLayout container, Context context) {
        this.lockScreen = lockScreen;
        this.container = container;
        this.context = context;

        // A null container leaves every view field null. dismiss() checks the same condition, and
        // no click can arrive because nothing was inflated.
        if(this.container == null) {
            return;
        }

        //创建界面
        LayoutInflater.from(context).inflate(R.layout.layout_win_lucky_num, this.container, true);

        dialogView = this.container.findViewById(R.id.ll_lucky_num);
        // The dialog root gets this listener too, which makes it clickable, so taps on it are not
        // passed to views below. Its id matches no case, so such taps do nothing.
        dialogView.setOnClickListener(this);
        dialogView.findViewById(R.id.bt_lucky_num).setOnClickListener(this);
        dialogView.findViewById(R.id.bt_lucky_cancel).setOnClickListener(this);
        numberInput = dialogView.findViewById(R.id.et_lucky_num_an);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.bt_lucky_num:
                //校验幸运数字
                Editable luckyNum = numberInput.getText();
                // The typed text must equal the stored lucky number exactly, with no trimming;
                // e.g. a stored 1234 does not match 1234 followed by a space.
                if( TextUtils.isEmpty(luckyNum) || !PreferencesUtil.getLuckyNum(context).equals(luckyNum.toString())){
                    numberInput.setText("");
                    numberInput.setError(context.getText(R.string.error_lucky_num));
                } else {
                    // The dialog is removed and the lock window hidden before the activity starts,
                    // so the overlay does not cover the activity.
                    dismiss();
                    lockScreen.hide();

                    int mode = PreferencesUtil.getPinPatternLockMode(context);
                    Intent intent = new Intent(context, ChangePasswordActivity.class);
                    intent.putExtra("intent_mode", mode);
                    //should check old password
                    intent.putExtra("intent_setUp", false);
                    intent.putExtra("intent_pre_theme_id", 0);
                    intent.putExtra("intent_restore_theme", false);
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;

            case R.id.bt_lucky_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // Returns at once when no container was given; any error from removeView is printed rather
        // than thrown.
        if(container == null) {
            return;
        }
        try {
            container.removeView(dialogView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
