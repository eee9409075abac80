// Stand-in for a modified gelitenight WaveView (com.gelitenight.waveview.library.WaveView, not
// served): a round gauge that draws a border ring, two rotating ring arcs (unless turned off) and a
// shifting wave filled up to the water level.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    public enum ShapeType { CIRCLE }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float borderWidth = 1f, circleMargin, amplitudeRatio = 0.05f, waterLevelRatio = 0.5f;
    private float waveShiftRatio, outerRotate, middleRotate;
    private boolean showWave, showRings = true;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffffffff);
        wavePaint.setColor(0x66ffffff);
    }

    /** Border: ring width (px) and colour. */
    public void a(float width, int color) {
        borderWidth = width;
        ringPaint.setStrokeWidth(width);
        ringPaint.setColor(color);
        wavePaint.setColor((color & 0x00ffffff) | 0x66000000);
        invalidate();
    }

    /** Whether the two rotating ring arcs inside the border are drawn. */
    public void a(boolean showRings) {
        this.showRings = showRings;
        invalidate();
    }

    public void setCircleMargin(float margin) {
        circleMargin = margin;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        // The shape is ignored and the gauge is always drawn round, while the library's WaveView
        // can draw either a circle or a square.
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public void setOuterRotate(float degrees) {
        outerRotate = degrees;
        invalidate();
    }

    public void setMiddkeRotate(float degrees) {
        middleRotate = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - borderWidth / 2f;
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, ringPaint);
        if (showRings) {
            drawArc(canvas, cx, cy, r - circleMargin, outerRotate);
            drawArc(canvas, cx, cy, r - 2 * circleMargin, middleRotate);
            r -= 2 * circleMargin;
        }
        r -= circleMargin + borderWidth;
        if (!showWave || r <= 0) {
            return;
        }
        // the wave: a sine of one period across the circle, shifted by waveShiftRatio, filled
        // from the water level down and clipped to the circle
        float level = cy + r - 2 * r * waterLevelRatio;
        float amplitude = 2 * r * amplitudeRatio;
        canvas.save();
        path.reset();
        path.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.clipPath(path);
        path.reset();
        path.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 2) {
            double angle = 2 * Math.PI * ((x - cx + r) / (2 * r) + waveShiftRatio);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(cx + r, cy + r);
        path.close();
        canvas.drawPath(path, wavePaint);
        canvas.restore();
    }

    private void drawArc(Canvas canvas, float cx, float cy, float r, float rotate) {
        if (r > 0) {
            rect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(rect, rotate, 270f, false, ringPaint);
        }
    }
}
