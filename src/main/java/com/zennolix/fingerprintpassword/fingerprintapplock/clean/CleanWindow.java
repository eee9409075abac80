/*
 * Drives a memory-clean panel inflated into a back-key-aware container. show slides the panel in,
 * then either scans apps in the background or re-shows the cached result; dismiss slides the panel
 * out or removes it at once. A scan stores its app list and total in LockApplication's static
 * fields. startCountAnimation then steps through the list, updating the running figure and package
 * name, before the figure is pulsed and a promo view may appear. Below Android O the figure is
 * megabytes of process memory; on O and later it is a count of recently used apps.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.clean;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyLinearLayout;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.BackKeyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CleanWindow implements View.OnClickListener {
    /**
     * Apps found by the last scan. The background task writes it; startCountAnimation and its
     * listener read it.
     */
    private List<AppInfo> apps;
    private Context context;
    private ProcessCleaner cleaner;
    private BackKeyLinearLayout cleanLayout;

    private ValueAnimator countAnimator;
    private BackKeyRelativeLayout container;
    private ScaleAnimation pulseAnim;
    private TranslateAnimation slideIn;
    private TranslateAnimation slideOut;
    private TranslateAnimation shakeAnim;
    private View scanIcon;
    private TextView infoText;
    private TextView packageText;
    private TextView scanText;
    /**
     * Kept so dismiss can cancel a scan that is still running.
     */
    private ParallelAsyncTask<Void, Void, Integer> scanTask;

    public CleanWindow(BackKeyRelativeLayout backKeyRelativeLayout, Context context) {
        this.container = backKeyRelativeLayout;
        // With a null container nothing below is set up, and show and dismiss return at once.
        // Otherwise the panel layout is attached to the container here and stays until dismiss
        // removes it.
        if (this.container != null) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.layout_win_clean, this.container, true);
            this.cleanLayout = this.container.findViewById(R.id.layout_clean);
            // Registering the panel itself makes it clickable. Taps on its empty parts reach
            // onClick's default branch instead of views behind it.
            this.cleanLayout.setOnClickListener(this);
            this.cleanLayout.findViewById(R.id.iv_back).setOnClickListener(this);
            this.scanIcon = this.cleanLayout.findViewById(R.id.iv_scan);
            this.infoText = this.cleanLayout.findViewById(R.id.tv_info);
            this.packageText = this.cleanLayout.findViewById(R.id.tv_packageName);
            this.scanText = this.cleanLayout.findViewById(R.id.tv_scan);
            this.cleaner = new ProcessCleaner(context);
            initAnimations();
        }
    }

    private void initAnimations() {
        // The panel slides in from one own width to the right.
        this.slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideIn.setDuration(350);
        this.slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        this.slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideOut.setDuration(300);
        this.slideOut.setInterpolator(new AccelerateInterpolator());
        // Removal waits for the slide to finish so the exit is visible; dismiss(true) removes the
        // panel without this animation.
        this.slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CleanWindow.this.container.removeView(CleanWindow.this.cleanLayout);
            }
        });
        // The icon moves down one parent height and back. It bounces forever until clearAnimation
        // at the end of the count.
        this.shakeAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        this.shakeAnim.setDuration(450);
        this.shakeAnim.setRepeatCount(Animation.INFINITE);
        this.shakeAnim.setRepeatMode(Animation.REVERSE);
        // Scales from 1.3 down to normal size about the centre. Two reverse repeats play it three
        // times (shrink, grow, shrink) at 400 ms each, so it ends at normal size after 1200 ms.
        this.pulseAnim = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.pulseAnim.setDuration(400);
        this.pulseAnim.setRepeatCount(2);
        this.pulseAnim.setInterpolator(new DecelerateInterpolator());
        this.pulseAnim.setRepeatMode(Animation.REVERSE);
    }

    public void show() {
        if (this.container != null) {
            this.cleanLayout.setVisibility(View.VISIBLE);
            this.cleanLayout.startAnimation(this.slideIn);
            // Shows the cached figure at once, so the panel is not blank during a scan. For
            // example, 350 shows as "350M" below O and as plain "350" on O and later.
            this.infoText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LockApplication.lastCleanedAmount + "" : LockApplication.lastCleanedAmount + "M");
            // Scans only when the last clean has expired. Otherwise the cached figure is pulsed and
            // no count animation runs.
            if (LockApplication.isCleanExpired()) {
                this.scanTask = new ParallelAsyncTask<Void, Void, Integer>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    protected Integer doInBackground(Void... voidArr) {
                        // On O and later the recent-usage list is used and only its length counts.
                        // Below O the memory of running service processes is summed; apps of 40,
                        // 25 and 60 MB give 125.
                        ArrayList<AppInfo> recentAppInfos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? CleanWindow.this.cleaner.getRecentAppInfos(false) : CleanWindow.this.cleaner.getRunningAppInfos(false);
                        int total = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            total = recentAppInfos.size();
                        } else {
                            for (AppInfo appInfo : recentAppInfos) {
                                total += appInfo.getMemorySize();
                            }
                        }
                        LockApplication.lastCleanedAmount = total;
                        // Stored on the window for startCountAnimation, which onPostExecute calls
                        // after this step finishes.
                        CleanWindow.this.apps = recentAppInfos;
                        return Integer.valueOf(total);
                    }

                    @Override
                    protected void onPostExecute(Integer num) {
                        // Runs on the main thread after the scan and stamps the time of this scan.
                        // Used memory after clean is total minus available minus the result; for
                        // example, 3000 - 1200 - 400 gives 1400.
                        LockApplication.lastCleanTime = System.currentTimeMillis();
                        LockApplication.lastCleanedAmount = num.intValue();
                        LockApplication.usedMemoryAfterClean = (CleanWindow.this.cleaner.getTotalMemoryMb() - CleanWindow.this.cleaner.getAvailableMemoryMb()) - num.intValue();
                        CleanWindow.this.startCountAnimation();
                    }
                };
                this.scanTask.execute();
                // Returning here leaves the pulse and the promo view to the count animator's end
                // listener.
                return;
            }
            this.infoText.startAnimation(this.pulseAnim);
            // The promo view is shown only when a fixed helper package is not installed on the
            // device.
            if (!EventLogger.isAppInstalled(this.context, "com.example.memoryhelper")) {
                ViewStub viewStub = this.cleanLayout.findViewById(R.id.view_stub);
                // A ViewStub leaves the layout after its first inflate, so a later lookup returns
                // null and the promo view is not inflated twice.
                if (viewStub != null) {
                    View adView = viewStub.inflate();
                    adView.setVisibility(View.VISIBLE);
                    adView.setOnClickListener(this);
                }
            }
        }
    }

    private void startCountAnimation() {
        // A null or empty list starts no animation, so no count, pulse or promo view follows the
        // scan.
        if (this.apps != null && this.apps.size() != 0) {
            int size = this.apps.size();
            // Animates an index from 0 to size - 1 at 250 ms per app; for example, 8 apps give
            // indexes 0 to 7 over 2000 ms.
            this.countAnimator = ValueAnimator.ofInt(0, size - 1).setDuration((long) (size * 250));
            this.countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Last handled index and the running figure. Both live in this listener, so each
                // call of startCountAnimation starts again from -1 and 0.
                int lastIndex = -1;
                int shownTotal;

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int index = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    // Frames that repeat the same index are skipped so an app is not added twice.
                    // The bound check keeps the get within the current list.
                    if (this.lastIndex != index && index < CleanWindow.this.apps.size()) {
                        this.lastIndex = index;
                        AppInfo appInfo = CleanWindow.this.apps.get(index);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            this.shownTotal++;
                            CleanWindow.this.infoText.setText("" + this.shownTotal);
                        } else {
                            this.shownTotal += appInfo.getMemorySize();
                            CleanWindow.this.infoText.setText(this.shownTotal + "M");
                        }
                        CleanWindow.this.packageText.setText(appInfo.getPackageName());
                    }
                }
            });
            this.countAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the scanning views, stops the endless bounce of the icon, then pulses
                    // the final figure. This also runs when dismiss ends the animator early.
                    CleanWindow.this.scanIcon.setVisibility(View.INVISIBLE);
                    CleanWindow.this.packageText.setVisibility(View.INVISIBLE);
                    CleanWindow.this.scanText.setVisibility(View.INVISIBLE);
                    CleanWindow.this.scanIcon.clearAnimation();
                    CleanWindow.this.infoText.startAnimation(CleanWindow.this.pulseAnim);
                    if (!EventLogger.isAppInstalled(CleanWindow.this.context, "com.example.memoryhelper")) {
                        ViewStub viewStub = CleanWindow.this.cleanLayout.findViewById(R.id.view_stub);
                        if (viewStub != null) {
                            View adView = viewStub.inflate();
                            adView.setVisibility(View.VISIBLE);
                            adView.setOnClickListener(CleanWindow.this);
                        }
                    }
                }
            });
            this.countAnimator.start();
            // Clears the package text and reveals the scanning views; the icon keeps bouncing
            // until the count ends.
            this.packageText.setText("");
            this.packageText.setVisibility(View.VISIBLE);
            this.scanText.setVisibility(View.VISIBLE);
            this.scanIcon.setVisibility(View.VISIBLE);
            this.scanIcon.startAnimation(this.shakeAnim);
        }
    }

    public void dismiss(boolean immediately) {
        if (this.container != null) {
            // Immediate removal skips the slide, and any exception from removeView is printed and
            // ignored.
            if (immediately) {
                try {
                    this.container.removeView(this.cleanLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.cleanLayout.startAnimation(this.slideOut);
            }
            // The container's back key handling is turned back on whichever way the panel leaves.
            if (this.container.isDisableBackKey()) {
                this.container.setDisableBackKey(false);
            }
            // Cancels a scan still running, passing true so its background thread may be
            // interrupted.
            if (this.scanTask != null && this.scanTask.getStatus() == ParallelAsyncTask.Status.RUNNING) {
                this.scanTask.cancel(true);
            }
            // end() jumps the count to its last value and fires onAnimationEnd, so the final hide,
            // pulse and promo steps still run.
            if (this.countAnimator != null && this.countAnimator.isRunning()) {
                this.countAnimator.end();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back arrow slides the panel out, and the promo view opens a fixed link through
        // EventLogger. Other ids, including the panel itself, are ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss(false);
                return;
            case R.id.ll_ad_clean:
                EventLogger.openLink(this.context, "127.0.0.1");
                return;
            default:
                return;
        }
    }
}
