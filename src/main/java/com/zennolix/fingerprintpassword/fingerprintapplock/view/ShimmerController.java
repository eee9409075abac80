/*
 * Animates a ShimmerTextView's gradientX property from 0 to 1 on an endless linear loop. It turns
 * the view's shimmer on at start and off when the animator is cancelled. One controller holds at
 * most one animator at a time.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs the light band of a ShimmerTextView across it, again and again, until cancel().
 */
public class ShimmerController {

    private long duration = 1000;
    private ObjectAnimator animator;

    /**
     * A new duration applies only from the next start().
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(final ShimmerTextView view) {
        // Cancelling first fires the previous animator's cancel listener, which turns shimmer off.
        // Doing it before setShimmering(true) keeps the flag on when the same view is restarted.
        cancel();
        view.setShimmering(true);
        // ObjectAnimator reaches setGradientX through the property name "gradientX", so that
        // setter's name and float parameter must stay as they are.
        animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setShimmering(false);
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
