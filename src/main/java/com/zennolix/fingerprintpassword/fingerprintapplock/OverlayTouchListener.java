/*
 * Removes the overlay from its frame layout on any touch and returns true, which consumes the
 * event. SettingActivity attaches it to the overlay itself, so a tap anywhere on the overlay
 * dismisses it.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zennolix.fingerprintpassword.fingerprintapplock.view.OverlayView;

class OverlayTouchListener implements View.OnTouchListener {

    final OverlayView overlay;
    final FrameLayout layout;
    final SettingActivity activity;

    OverlayTouchListener(SettingActivity activity, FrameLayout layout, OverlayView overlay) {
        this.activity = activity;
        this.layout = layout;
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        layout.removeView(overlay);
        return true;
    }
}
