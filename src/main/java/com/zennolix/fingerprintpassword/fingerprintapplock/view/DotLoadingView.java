/*
 * Draws four white dots in a row and pulses them in turn as a loading indicator. A Handler ticks
 * every 600 ms, and each tick advances tickCount and restarts two animators. The expand animator
 * takes a radius from 4 dp to 6 dp over 400 ms and the shrink animator from 6 dp to 4 dp over 100
 * ms. tickCount modulo 4 picks the dot the expand animator grows, while the shrink animator
 * shrinks the dot before it. The tick chain starts when the window gains focus and stops on
 * detach.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;

public class DotLoadingView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The no-argument Handler binds to the looper of the thread creating the view. Each message
     * reposts itself 600 ms later unless the view is detached, giving one repeating chain of
     * what-1 messages.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // tickCount is incremented before the animators restart. The first tick therefore has
            // tickCount 1: it grows dot 1 and skips the shrink. Tick 4 grows dot 0 and shrinks dot
            // 3.
            tickCount++;
            expandAnimator.cancel();
            expandAnimator.start();
            shrinkAnimator.end();
            shrinkAnimator.start();
            if (!detached) {
                tickHandler.sendEmptyMessageDelayed(1, 600);
            }
        }
    };
    private Context context;
    private int viewWidth;
    private float minRadius, maxRadius;
    private int viewHeight;
    private float dotRadius0, dotRadius1, dotRadius2, dotRadius3;
    /**
     * Only ever incremented, so after losing and regaining focus the pulse carries on from the dot
     * it had reached.
     */
    private int tickCount;
    /**
     * Set on detach and cleared on attach; the tick handler checks it before rescheduling.
     */
    private boolean detached;
    private ValueAnimator expandAnimator, shrinkAnimator;

    public DotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimators();
    }

    public DotLoadingView(Context context) {
        this(context, null);
    }

    private Paint paint;

    private void initAnimators() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        minRadius = DisplayUtils.dpToPx(context, 4);
        maxRadius = DisplayUtils.dpToPx(context, 6);
        dotRadius0 = dotRadius1 = dotRadius2 = dotRadius3 = minRadius;
        expandAnimator = ValueAnimator.ofFloat(minRadius, maxRadius);
        expandAnimator.setDuration(400);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.addUpdateListener(this);

        shrinkAnimator = ValueAnimator.ofFloat(maxRadius, minRadius)
                .setDuration(100);
        shrinkAnimator.setInterpolator(new AccelerateInterpolator());
        shrinkAnimator.addUpdateListener(new DotRadiusUpdater());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into four equal slots and each dot is centred in its slot at half
        // height. For example, a 200 px wide view gives 50 px slots with centres at 25, 75, 125
        // and 175.
        int dotGap = viewWidth / 4;
        int startCx = dotGap / 2;
        canvas.drawCircle(startCx, viewHeight / 2, dotRadius0, paint);
        canvas.drawCircle(dotGap + startCx, viewHeight / 2, dotRadius1, paint);
        canvas.drawCircle(dotGap * 2 + startCx, viewHeight / 2, dotRadius2, paint);
        canvas.drawCircle(dotGap * 3 + startCx, viewHeight / 2, dotRadius3, paint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Ticking starts when the window gains focus, not when the view is attached. A tick
            // still queued from before is dropped, so only one chain runs.
            tickHandler.removeMessages(1);
            tickHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw uses these cached sizes; before the first size change they are 0, so every dot is
        // drawn at the origin.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        expandAnimator.cancel();
        shrinkAnimator.cancel();
        // Clears queued ticks; after reattaching, ticking resumes only on the next window focus
        // gain.
        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Expand animator updates: the current tick's dot grows toward maxRadius.
        switch (tickCount % 4) {
            case 0:
                float fraction = animation.getAnimatedFraction();
                dotRadius0 = (float) animation.getAnimatedValue();
                break;
            case 1:
                dotRadius1 = (float) animation.getAnimatedValue();
                break;
            case 2:
                dotRadius2 = (float) animation.getAnimatedValue();
                break;
            case 3:
                dotRadius3 = (float) animation.getAnimatedValue();
                break;
            default:
                break;
        }
        invalidate();
    }

    class DotRadiusUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // On the first tick there is no previous dot to shrink, so updates are ignored.
            if (tickCount <= 1) {
                return;
            }
            switch ((tickCount - 1) % 4) {
                case 0:
                    dotRadius0 = (float) animation.getAnimatedValue();
                    break;
                case 1:
                    dotRadius1 = (float) animation.getAnimatedValue();
                    break;
                case 2:
                    dotRadius2 = (float) animation.getAnimatedValue();
                    break;
                case 3:
                    dotRadius3 = (float) animation.getAnimatedValue();
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }
}
