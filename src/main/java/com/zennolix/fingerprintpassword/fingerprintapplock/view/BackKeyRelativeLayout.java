/*
 * Intercepts the back key before children or the layout's own handling see it: the listener is
 * told on each key-down, and the return value, taken from disableBackKey for both down and up,
 * decides whether the press counts as consumed. Other keys follow RelativeLayout's normal
 * dispatch.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout twin of BackKeyLinearLayout: the back key press goes to the listener, and is
 * consumed only while disableBackKey is set.
 */
public class BackKeyRelativeLayout extends RelativeLayout {

    private OnBackKeyListener backKeyListener;

    private boolean disableBackKey;

    public BackKeyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackKeyRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super is never called for back, so child views never receive it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("BackKeyLayout", "dispatchKeyEvent: KEYCODE_BACK");
                if (backKeyListener != null) {
                    // Also fires on the repeated key-downs sent while the key is held.
                    backKeyListener.onBackKeyPressed();
                }
                return disableBackKey;
            } else {
                // Up reports the same as down so a press is consumed as a whole; false leaves it
                // to handlers above this view.
                return disableBackKey;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isDisableBackKey() {
        return disableBackKey;
    }

    public void setDisableBackKey(boolean disableBackKey) {
        this.disableBackKey = disableBackKey;
    }

    public void setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    public interface OnBackKeyListener {
        void onBackKeyPressed();
    }
}
