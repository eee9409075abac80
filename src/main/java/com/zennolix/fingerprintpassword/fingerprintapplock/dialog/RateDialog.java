/*
 * Asks the user for a star rating and sends them to the store page for five stars or to feedback
 * otherwise. On creation a demo plays: a hand image slides in from the left while a ValueAnimator
 * fills the bar star by star, twice, and when the animator ends or is cancelled the hand is hidden
 * and the bar cleared. Rating changes during the demo are ignored; afterwards each change sets the
 * title, the description and whether the rate button works. Rating marks the app as rated, which
 * canShowRateDialog checks; closing stores the current time as the reminder time.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateDialog extends Dialog implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, MaterialRatingBar.OnRatingChangeListener, View.OnTouchListener {

    private Context context;
    private TextView rateView;
    private TextView descView;
    private TextView titleView;
    private MaterialRatingBar ratingBar;
    private View handView;
    /**
     * Drives the demo stars; onRatingChanged checks isRunning to tell demo updates from the
     * user's.
     */
    private ValueAnimator animator;
    /**
     * Whole-star rating, set only in onRatingChanged once the demo has stopped; 0 until then.
     */
    private int rating;

    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_close).setOnClickListener(this);

        ImageView imgBg = findViewById(R.id.iv_bg);
        // Glide loads the shared background drawable into the image view.
        com.bumptech.glide.Glide.with(context).load(R.drawable.dialog_bg).into(imgBg);
        descView = findViewById(R.id.tv_desc);
        titleView = findViewById(R.id.tv_title);
        rateView = findViewById(R.id.tv_rate);
        rateView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the button is disabled after it, until a
        // rating of at least one star is chosen.
        rateView.setClickable(false);
        // 道具
        handView = findViewById(R.id.iv_hand);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingChangeListener(this);
        ratingBar.setOnTouchListener(this);

        // Slides the hand from one parent width to the left back to its place; repeat count 1
        // plays it twice at 1400 ms each, the same timing as the animator.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setDuration(1400);
        handView.startAnimation(translateAnimation);

        // Animates an int up to 10 over 1400 ms, twice, after a 120 ms delay; onAnimationUpdate
        // maps each value to a star count.
        animator = ValueAnimator.ofInt(10);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1400);
        animator.addUpdateListener(this);
        animator.setStartDelay(120);
        animator.addListener(this);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                // Closing without rating stores the current time as the reminder time and does not
                // mark the app as rated.
                PreferencesUtil.setRateRemindTime(context, System.currentTimeMillis());
                dismiss();
                break;
            case R.id.tv_rate:
                submitRating();
                break;
            default:
                break;
        }
    }

    private void submitRating() {
        // Only five stars go to the store page; 1 to 4 open feedback. The app is marked rated
        // either way.
        if (rating > 4) {
            EventLogger.openStorePage(context);
        } else {
            EventLogger.sendFeedback(context);
        }
        PreferencesUtil.setHasRated(context, true);
        dismiss();
    }

    @Override
    public void onRatingChanged(MaterialRatingBar materialRatingBar, float newRating) {
        // 演示动画期间的评分变化不处理
        if (animator.isRunning()) {
            return;
        }
        // Fractional ratings are cut down, e.g. 3.5 becomes 3.
        rating = (int) newRating;
        // Zero stars restore the default texts and disable the rate button again.
        if (rating < 1) {
            rateView.setClickable(false);
            rateView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            titleView.setText(R.string.rate_title);
            descView.setText(R.string.rate_desc);
        } else {
            rateView.setClickable(true);
            rateView.setTextColor(context.getResources().getColor(R.color.white));
            // Each star count gets its own title; only five stars gets a different description.
            if (rating == 1) {
                titleView.setText(R.string.hate_it);
                descView.setText(R.string.rate_feedback);
            } else if (rating == 2) {
                titleView.setText(R.string.disliked_it);
                descView.setText(R.string.rate_feedback);
            } else if (rating == 3) {
                titleView.setText(R.string.it_is_ok);
                descView.setText(R.string.rate_feedback);
            } else if (rating == 4) {
                titleView.setText(R.string.liked_it);
                descView.setText(R.string.rate_feedback);
            } else if (rating == 5) {
                titleView.setText(R.string.loved_it);
                descView.setText(R.string.rate_five_stars);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Hides the hand and clears the demo stars so the user starts from an empty bar; cancel
        // does the same.
        handView.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        handView.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Two values per star: e.g. 5 falls in the <= 6 band and shows three stars, and anything
        // above 8 shows five.
        int value = (Integer) animation.getAnimatedValue();
        if (value <= 2) {
            ratingBar.setRating(1);
        } else if (value <= 4) {
            ratingBar.setRating(2);
        } else if (value <= 6) {
            ratingBar.setRating(3);
        } else if (value <= 8) {
            ratingBar.setRating(4);
        } else {
            ratingBar.setRating(5);
        }
    }

    /**
     * True only while the app isn't marked rated and the reminder preference allows showing it.
     */
    public static boolean canShowRateDialog() {
        return !PreferencesUtil.hasRated(LockApplication.getInstance()) && PreferencesUtil.shouldShowRateReminder(LockApplication.getInstance());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
