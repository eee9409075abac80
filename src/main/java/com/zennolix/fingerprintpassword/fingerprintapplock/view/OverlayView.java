/*
 * Draws a translucent black layer over its whole area and clears a circle centred on the target
 * view, so only the target and a ring round it show undimmed.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

/**
 * A dim layer over the window with a clear circle round the target view, pointing the user at it.
 */
public class OverlayView extends View {
    private final View target;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context, View target) {
        super(context);
        this.target = target;
        // Clearing pixels needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        int[] own = new int[2];
        int[] pos = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(pos);
        // Both positions are window coordinates, so their difference places the target on this
        // view's canvas. The radius is the target's larger side: a 100x60 target at window (200,
        // 400) under an overlay at (0, 0) gets centre (250, 430) and radius 100.
        canvas.drawCircle(pos[0] - own[0] + target.getWidth() / 2f, pos[1] - own[1] + target.getHeight() / 2f,
                Math.max(target.getWidth(), target.getHeight()), clearPaint);
    }
}
