/*
 * A circular badge showing a number inside a ring, with a white disc that grows from the centre in
 * show() and shrinks in hide(). The number and both text colours come from XML attributes.
 * onSizeChanged sets both centre coordinates to half the width. progress, from 0 to 1, scales the
 * disc. The number is left out while an animation delivers updates. After show ends it is redrawn
 * in activeColor, and after hide ends in normalColor.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;

public class GuideNumView extends View {

    private float centerX, centerY;
    private float strokeWidth;
    private Paint textPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Rect textBounds = new Rect();
    /**
     * Disc scale: 0 draws no disc and 1 fills up to the ring's inner edge. It keeps the last
     * animated value between animations.
     */
    private float progress;
    private int number;
    private int normalColor;
    private int activeColor;
    /**
     * True while an animator is delivering updates, so onDraw skips the number. The start and end
     * listeners set it back to false.
     */
    private boolean animating;

    public GuideNumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The number defaults to 1. Both colours default to white.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GuideNumView);
        number = a.getInt(R.styleable.GuideNumView_guideNumber, 1);
        normalColor = a.getColor(R.styleable.GuideNumView_guideTextColor, Color.WHITE);
        activeColor = a.getColor(R.styleable.GuideNumView_guideActiveColor, Color.WHITE);
        a.recycle();

        initPaints();
    }

    public GuideNumView(Context context) {
        this(context, null);
    }

    private void initPaints() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 24));
        textPaint.setColor(normalColor);

        ringPaint.setAntiAlias(true);
        // The ring uses a fixed translucent white, regardless of the XML colours.
        ringPaint.setColor(Color.parseColor("#bfffffff"));
        strokeWidth = DisplayUtils.spToPx(getContext(), 2.6f);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Disc radius is (centerY - strokeWidth) * progress: a 100 px view with a 7 px stroke
        // gives (50 - 7) * 0.5 = 21.5 px at half progress. The ring is drawn afterwards at radius
        // 46.5, so its outer edge meets the bounds and its inner edge meets the full disc at 43.
        canvas.drawCircle(centerX, centerY, (centerY - strokeWidth) * progress, fillPaint);
        canvas.drawCircle(centerX, centerY, centerY - strokeWidth / 2f, ringPaint);
        if (!animating) {
            drawCenteredText(canvas, textPaint, "" + number);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = centerY = w / 2f;
    }

    private void drawCenteredText(Canvas canvas, Paint paint, String text) {
        // Centres on the canvas clip bounds rather than the view size, reusing textBounds first
        // for the clip and then for the glyph bounds.
        canvas.getClipBounds(textBounds);
        int clipHeight = textBounds.height();
        int clipWidth = textBounds.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting left and bottom removes the glyphs' offset from the drawing origin, so the
        // ink itself is centred. For example, a 100 px clip with glyphs 20 px wide and left 2
        // gives x = 50 - 10 - 2 = 38.
        float x = clipWidth / 2f - textBounds.width() / 2f - textBounds.left;
        float y = clipHeight / 2f + textBounds.height() / 2f - textBounds.bottom;
        canvas.drawText(text, x, y, paint);
    }

    public void show() {
        // A new animator is built on every call, and the view keeps no reference to it.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animating = true;
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Until the first update arrives, the number is still drawn, in normalColor.
                animating = false;
                textPaint.setColor(normalColor);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The number reappears in activeColor once the disc is full.
                textPaint.setColor(activeColor);
                invalidate();
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.setDuration(380);
        va.start();
    }

    /**
     * Mirror of show: progress runs from 1 to 0 over 300 ms, starting in activeColor and ending in
     * normalColor.
     */
    public void hide() {
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animating = true;
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = false;
                textPaint.setColor(activeColor);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                textPaint.setColor(normalColor);
                invalidate();
            }
        });
        va.setInterpolator(new AccelerateInterpolator());
        va.setDuration(300);
        va.start();
    }


}
