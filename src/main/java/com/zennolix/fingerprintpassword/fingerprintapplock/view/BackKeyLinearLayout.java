/*
 * A LinearLayout that reports back key presses to an optional listener and can swallow the back
 * key. Callers set the listener and the disable flag through the two setters, and dispatchKeyEvent
 * reads both on each back event.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class BackKeyLinearLayout extends LinearLayout {

    /**
     * Notified once per back press, on ACTION_DOWN only; null means nobody is notified.
     */
    private OnBackKeyListener backKeyListener;

    /**
     * True marks back events as consumed. Since super is not called for the back key, children
     * never receive it whatever this flag holds.
     */
    private boolean disableBackKey;

    public BackKeyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackKeyLinearLayout(Context context) {
        super(context);
    }

    /**
     * The back key is handled here for both actions. On press the listener fires; press and
     * release are consumed only when disableBackKey is set. All other keys use normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("BackKeyLayout", "dispatchKeyEvent: KEYCODE_BACK");
                if (backKeyListener != null) {
                    backKeyListener.onBackKey();
                }
                // Returning false here does not pass the event to children; it only reports it
                // unhandled, so handling further up the window can run.
                return disableBackKey;
            } else {
                return disableBackKey;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    public void setDisableBackKey(boolean disableBackKey) {
        this.disableBackKey = disableBackKey;
    }

    public void setOnBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    public interface OnBackKeyListener {
        void onBackKey();
    }
}
