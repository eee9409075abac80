/*
 * Holds the content size and scale type and rebuilds the texture transform from them on every
 * measure and on setScaleType. setContentWidth and setContentHeight only store values, so a change
 * made after layout takes effect at the next measure or an explicit applyVideoSize().
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that scales its content (of the size given by setContentWidth/Height) to the
 * view by its ScaleType.
 */
public abstract class ScalableTextureView extends TextureView {

    public enum ScaleType {
        CENTER_CROP, TOP, BOTTOM, FILL
    }

    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int contentWidth;
    private int contentHeight;

    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyVideoSize();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setContentWidth(int width) {
        contentWidth = width;
    }

    public void setContentHeight(int height) {
        contentHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyVideoSize();
    }

    /**
     * The TextureView stretches the content over the view; this matrix undoes the stretch and
     * scales the content to cover the view, anchored at the centre, top or bottom. FILL keeps the
     * stretch.
     */
    public void applyVideoSize() {
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();
        // Until both sizes are known, the current transform is left unchanged. This also keeps the
        // divisions below away from zero.
        if (contentWidth == 0 || contentHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (scaleType != ScaleType.FILL) {
            // Example: a 1080×1920 view showing 1920×1080 content gives scale = max(0.5625,
            // 1.7778) = 1.7778. Then scaleX = 1920 × 1.7778 / 1080 ≈ 3.16 and scaleY = 1080 ×
            // 1.7778 / 1920 = 1.0, so the height fits and the width is cropped about the centre.
            float scale = Math.max(viewWidth / contentWidth, viewHeight / contentHeight);
            float scaleX = contentWidth * scale / viewWidth;
            float scaleY = contentHeight * scale / viewHeight;
            // Only the vertical pivot varies, so TOP and BOTTOM differ from CENTER_CROP only when
            // content is cropped vertically. Horizontal cropping is always centred.
            float pivotY = scaleType == ScaleType.TOP ? 0 : scaleType == ScaleType.BOTTOM ? viewHeight : viewHeight / 2;
            matrix.setScale(scaleX, scaleY, viewWidth / 2, pivotY);
        }
        setTransform(matrix);
    }
}
