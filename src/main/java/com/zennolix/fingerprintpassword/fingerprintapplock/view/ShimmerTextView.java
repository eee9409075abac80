/*
 * A TextView that, while shimmering, paints its text through a horizontal gradient placed by
 * gradientX. The gradient is rebuilt on every size change and set on the text paint just before
 * the normal TextView draw.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a light band drawn across it; the band's place (gradientX, 0 = left edge, 1 = right
 * edge) is set by ShimmerController.
 */
public class ShimmerTextView extends TextView {

    private LinearGradient gradient;
    private final Matrix gradientMatrix = new Matrix();
    private float gradientX;
    private boolean shimmering;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the colour's RGB and clears every alpha bit except the top one, so an opaque
        // colour's alpha 0xFF becomes 0x80. The colour used is the text colour at the moment the
        // size changes.
        int base = getCurrentTextColor() & 0x80ffffff;
        // The band is a third of the width: text colour at half alpha, full white in the middle.
        gradient = new LinearGradient(-w / 3f, 0, 0, 0,
                new int[]{base, Color.WHITE, base}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first size change there is no gradient, and the text is drawn with its plain
        // colour.
        if (gradient != null) {
            if (shimmering) {
                // The shift runs over the width plus the band's width, so at 0 the band lies
                // wholly left of the text and at 1 wholly right of it. With width 300 the band
                // spans -100..0 at 0, 100..200 at 0.5 and 300..400 at 1.
                gradientMatrix.setTranslate(gradientX * (getWidth() + getWidth() / 3f), 0);
                gradient.setLocalMatrix(gradientMatrix);
                // With CLAMP, text outside the band takes the half-alpha edge colour, so all the
                // text dims while the band passes.
                getPaint().setShader(gradient);
            } else {
                getPaint().setShader(null);
            }
        }
        super.onDraw(canvas);
    }
}
