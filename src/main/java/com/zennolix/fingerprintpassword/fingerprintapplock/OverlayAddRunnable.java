/*
 * Adds the overlay to the frame layout, filling it in width and height, when run. SettingActivity
 * posts it to the window's decor view, so the add happens on a later turn of the main loop.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.widget.FrameLayout;

import com.zennolix.fingerprintpassword.fingerprintapplock.view.OverlayView;

class OverlayAddRunnable implements Runnable {

    final OverlayView overlay;
    final FrameLayout layout;
    final SettingActivity activity;

    OverlayAddRunnable(SettingActivity activity, FrameLayout layout, OverlayView overlay) {
        this.activity = activity;
        this.layout = layout;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        // Add overlay view.
        layout.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
