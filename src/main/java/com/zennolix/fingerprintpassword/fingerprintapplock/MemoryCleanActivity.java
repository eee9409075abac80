/*
 * Shows how much memory is in use as a percent, as a used/total text and as a circular wave, lists
 * running or recent apps from a background scan, and on the clean button animates the numbers down
 * while removing list rows and killing the listed processes. setUpViews reads total and available
 * memory once from ProcessCleaner, then loadRunningApps either rebuilds a recent boost result from
 * LockApplication statics or starts the scan whose result creates the adapter. startClean needs
 * that adapter and runningApps, so onClick refuses to start until the scan has delivered them.
 * updateMemoryText writes the used amount to LockApplication.usedMemoryAfterClean, which the
 * rebuild path reads back.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdListenerAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.NativeAdView;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.AppInfo;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.AppListAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.ProcessCleaner;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ColorEvaluator;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.DividerDecoration;
import com.gelitenight.waveview.library.WaveView;
import com.tracking.screen.ScreenTracker;

import ui.recycler.item.animator.ListItemAnimator;

import java.util.List;

public class MemoryCleanActivity extends BaseActivity implements View.OnClickListener {

    private TextView percentText, memoryInfoText, cleanButton;
    private WaveView waveView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private List<AppInfo> runningApps;
    private ProcessCleaner processCleaner;
    /**
     * Both are in MB and read once in setUpViews. During the clean animation availableMemory is
     * not changed; it stays the base that each frame adds the cleaned fraction to.
     */
    private int totalMemory, availableMemory;

    private NativeAdView adView;
    private View adContainer;

    private int primaryColor, overheadColor;
    private View topContainer;
    /**
     * Set only when usage reaches 55 percent at load, so that the clean animation fades the
     * warning color back to the primary one.
     */
    private boolean highUsage;
    private View boostedView;
    private ObjectAnimator waveShiftAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // setStatusBarColor exists only from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_memory_clean);
        ScreenTracker.logScreen("MemoryCleanActivity");
        setUpViews();
    }

    private void setUpViews() {
        primaryColor = getResources().getColor(R.color.primary);
        overheadColor = getResources().getColor(R.color.memory_overhead);
        findViewById(R.id.iv_back).setOnClickListener(this);
        topContainer = findViewById(R.id.ll_top_container);
        adView = findViewById(R.id.adView);
        adContainer = findViewById(R.id.cv_ad_container);
        percentText = findViewById(R.id.tv_percent);
        memoryInfoText = findViewById(R.id.tv_memory_info);
        processCleaner = new ProcessCleaner(getApplicationContext());
        cleanButton = findViewById(R.id.tv_clean);
        cleanButton.setOnClickListener(this);
        totalMemory = processCleaner.getTotalMemoryMb();
        availableMemory = processCleaner.getAvailableMemoryMb();
        boostedView = findViewById(R.id.ll_boosted);
        waveView = findViewById(R.id.waveView);
        waveView.a(DisplayUtils.dpToPx(this, 0.7f), Color.WHITE);
        waveView.setCircleMargin(DisplayUtils.dpToPx(this, 5.0f));
        waveView.setAmplitudeRatio(0.03f);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        // Initial fill is the used share, e.g. 3000 used of 4000 gives 0.75; a zero total would
        // divide to NaN here rather than throw, since the math is float.
        waveView.setWaterLevelRatio((totalMemory - availableMemory) * 1f / totalMemory);
        waveView.setShowWave(true);
        // Shifts the wave from 0 to 1 every 1500 ms, forever and at constant speed, so it scrolls
        // without pauses; onDestroy cancels it.
        waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1500);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        waveShiftAnim.start();
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(Color.parseColor("#50cdcdcd"), 1, 1));
        recyclerView.setItemAnimator(new ListItemAnimator());
        // Each removal lasts 100 ms, shorter than the 320 ms per item that the clean animation
        // allots, so row removals do not pile up.
        recyclerView.getItemAnimator().setRemoveDuration(100);
        loadRunningApps();
    }

    private void loadRunningApps() {
        // Only when isBillingAdEnabled returns false is the ad listener bound here and the ad
        // container shown in the boosted path.
        if (!PreferencesUtil.isBillingAdEnabled(this)) {
            AdManager.getInstance().bindListener("YOUR_PLACEMENT_ID", new AdListenerAdapter() {});
        }

        // Boosted recently: show the result without scanning again
        if (!LockApplication.isCleanExpired()) {
            // This rebuilds the previous result from the used amount that updateMemoryText stored
            // in usedMemoryAfterClean. No scan runs, so adapter stays null, and the clean button is
            // disabled and hidden.
            availableMemory = totalMemory - LockApplication.usedMemoryAfterClean;
            cleanButton.setEnabled(false);
            cleanButton.setText(R.string.boosted);
            cleanButton.setVisibility(View.INVISIBLE);
            boostedView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            if (!PreferencesUtil.isBillingAdEnabled(this)) {
                adContainer.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);
            updateMemoryText(totalMemory, availableMemory);
            waveView.setWaterLevelRatio((totalMemory - availableMemory) * 1f / totalMemory);
            return;
        }

        // Integer percent of used memory; with 4000 total and 1800 available, 2200 * 100 / 4000 is
        // 55, so the high-usage colors apply.
        if ((totalMemory - availableMemory) * 100 / totalMemory >= 55) {
            topContainer.setBackgroundColor(overheadColor);
            cleanButton.setTextColor(overheadColor);
            highUsage = true;
        }
        updateMemoryText(totalMemory, availableMemory);

        new ParallelAsyncTask<Void, Void, List<AppInfo>>() {
            @Override
            protected List<AppInfo> runInBackground(Void... voids) {
                // From Android O the list comes from getRecentAppInfos, before that from
                // getRunningAppInfos.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return processCleaner.getRecentAppInfos(true);
                } else {
                    return processCleaner.getRunningAppInfos(true);
                }
            }

            @Override
            protected void onPostExecute(List<AppInfo> list) {
                // Runs on the main thread; storing the list and creating the adapter is what lets
                // a later clean-button tap reach startClean.
                progressBar.setVisibility(View.INVISIBLE);
                runningApps = list;
                adapter = new AppListAdapter(getApplicationContext(), list);
                recyclerView.setAdapter(adapter);
            }
        }.executeInParallel();
    }

    /**
     * The percent is truncated, so 2999 used of 4000 shows 74. total must not be zero, because the
     * integer division would throw. The used value is stored in usedMemoryAfterClean on every call,
     * including every animation frame.
     */
    private void updateMemoryText(int total, int available) {
        int used = total - available;
        percentText.setText(used * 100 / total + "");
        memoryInfoText.setText(used + "M/" + total + "M");
        LockApplication.usedMemoryAfterClean = used;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithoutAnimation();
                break;
            case R.id.tv_clean:
                // adapter is null while the scan runs and for the whole rebuilt boosted state, so
                // a tap then only shows a loading toast.
                if (adapter == null){
                    EventLogger.log("showToast-runningAppsAdapter == null");
                    ToastUtil.showToastRes(getApplicationContext(), R.string.loading_process);
                    return;
                }

                startClean();
                break;

        }
    }

    private void startClean() {
        cleanButton.setEnabled(false);
        cleanButton.setText(R.string.boosting);

        // On Android O and later the amount is the number of list entries; before O it is the sum
        // of getMemorySize over the list.
        int cleanMemorySize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cleanMemorySize = runningApps.size();
        } else {
            for (AppInfo appInfo : runningApps) {
                cleanMemorySize += appInfo.getMemorySize();
            }
        }
        // Share of total memory to drain from the wave, e.g. 800 of 4000 gives 0.2.
        final float cleanMemoryRatio = cleanMemorySize * 1f / totalMemory;

        // Fixed before the animation starts, because removals shrink the adapter but the step
        // threshold must keep the original count.
        final int cleanCount = runningApps.size();


        // Time and amount are stored on LockApplication statics before the animation runs.
        LockApplication.lastCleanTime = System.currentTimeMillis();
        LockApplication.lastCleanedAmount = cleanMemorySize;

        // Values run from 0 to ten per app over 320 ms per app; with 10 apps that is 0 to 100 over
        // 3200 ms, so value / 10 gives steps 0 to 10.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, cleanCount * 10).setDuration(cleanCount * 320);
        valueAnimator.setInterpolator(new LinearInterpolator());
        final int finalCleanMemorySize = cleanMemorySize;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            boolean finished;

            // It starts at -1 so the first frame, where step is 0, already counts as a step.
            int lastStep = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float fraction = valueAnimator.getAnimatedFraction();

                // Adds the cleaned amount in proportion to progress; with 1000 available, 800
                // cleaned and fraction 0.5, it shows 1400 available, and the last frame leaves the
                // final used value in usedMemoryAfterClean.
                int availableMemory = (int) (MemoryCleanActivity.this.availableMemory + finalCleanMemorySize * fraction);
                updateMemoryText(totalMemory, availableMemory);

                if (highUsage) {
                    // Blends from the warning color at fraction 0 to the primary color at fraction
                    // 1 for both the header and the button text.
                    int color = ColorEvaluator.getInstance().interpolateColor(fraction, overheadColor, primaryColor);
                    topContainer.setBackgroundColor(color);
                    cleanButton.setTextColor(color);
                }

                // Starts at the original used share and drops by the cleaned share, e.g. 0.75
                // minus 0.2 ends at 0.55.
                waveView.setWaterLevelRatio((totalMemory - MemoryCleanActivity.this.availableMemory) * 1f / totalMemory - cleanMemoryRatio * fraction);

                // Over the whole run the outer ring turns 540 degrees and the middle ring 1080.
                waveView.setOuterRotate(360 * 1.5f * fraction);
                waveView.setMiddkeRotate(360 * 3f * fraction);

                // One list item is removed per step until four fifths of the animation
                int step = (int) valueAnimator.getAnimatedValue() / 10;
                if (lastStep != step) {
                    // The threshold uses integer math on cleanCount * 4 / 5. With 10 apps it is 8,
                    // so each step removes the head item while lastStep runs from -1 to 7, and the
                    // next step clears the rest at once. A step is a change of value seen on a
                    // frame, so skipped frames mean fewer single removals, and clearItems takes
                    // whatever is left. An empty scan has a single frame, which clears at once.
                    if (lastStep >= cleanCount * 4 / 5 || cleanCount == 0) {
                        adapter.clearItems();
                        // Every later step also enters the clear branch, so the flag keeps the
                        // switch to the boosted state from being posted more than once.
                        if (!finished) {
                            finished = true;
                            // The 400 ms delay lets the last removals play before the list is
                            // hidden; until this runs the button still reads boosting, so back
                            // stays blocked.
                            adContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cleanButton.setText(R.string.boosted);
                                    cleanButton.setVisibility(View.INVISIBLE);
                                    boostedView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    if (!PreferencesUtil.isBillingAdEnabled(MemoryCleanActivity.this)) {
                                        adContainer.setVisibility(View.VISIBLE);
                                        AdManager.getInstance().bindListener("YOUR_PLACEMENT_ID", new AdListenerAdapter() {});
                                    }
                                }
                            }, 400);
                        }

                    } else {
                        adapter.removeItem(0);
                    }

                    lastStep = step;
                }
            }
        });
        valueAnimator.start();

        // Killing runs alongside the animation; neither waits for the other, and nothing is done
        // when it ends.
        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void runInBackground(Void... voids) {
                processCleaner.killProcesses(runningApps);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
            }
        }.executeInParallel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wave animator repeats without end, so it is stopped here; the ad placement is
        // removed and the ad view released.
        waveShiftAnim.cancel();
        AdManager.getInstance().removeAd("YOUR_PLACEMENT_ID");
        if (adView != null){
            adView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Compares the button text with the boosting string, so back is refused from the start of
        // a clean until the delayed switch to boosted.
        if (cleanButton.getText().equals(getResources().getText(R.string.boosting))) {
            EventLogger.log("showToast-wait_clean");
            ToastUtil.showToastRes(getApplicationContext(), R.string.wait_clean);
        } else {
            finishWithoutAnimation();
        }
    }

    private void finishWithoutAnimation() {
        // The Handler binds to the calling thread's looper; onClick and onBackPressed both call
        // this on the main thread.
        Handler handler = new Handler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Finishing 1 ms later and passing zero animations to overridePendingTransition closes the
        // screen without a transition.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MemoryCleanActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }, 1);
    }
}
