/*
 * Tests the memory-boost screen. setUp shadows 3000 of 4000 MB used, runs AsyncTask work inline
 * and records app resume events at fixed ages, so the recent-app scan has known input. Tests open
 * MemoryCleanActivity and step the paused main looper through the scan, the boost animation and
 * the boosted panel. The static LockApplication.lastCleanTime and usedMemoryAfterClean decide
 * whether the screen starts fresh or already boosted, so each test sets them first.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static com.zennolix.fingerprintpassword.fingerprintapplock.PasswordFlowTest.start;
import static com.zennolix.fingerprintpassword.fingerprintapplock.StartTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MemoryBoostTest {
    /**
     * MB is a long, so 4000 * MB is computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void setUp() {
        // 3000 of 4000 MB used; background work runs at once, its result is posted to the main looper
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000 * MB;
        info.availMem = 1000 * MB;
        shadowOf(am).setMemoryInfo(info);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Zero makes the last clean expired, so the activity scans instead of opening boosted.
        LockApplication.lastCleanTime = 0;
        long now = System.currentTimeMillis();
        install(app, "com.chat");
        install(app, "com.mail");
        install(app, "com.old");
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        int resumed = UsageEvents.Event.ACTIVITY_RESUMED;
        // com.chat has two events but must give one row.
        shadowOf(usm).addEvent("com.chat", now - 5000, resumed);
        shadowOf(usm).addEvent("com.chat", now - 4000, resumed);
        shadowOf(usm).addEvent("com.mail", now - 60000, resumed);
        shadowOf(usm).addEvent("com.old", now - 200000, resumed);   // before the last 100 s
        // This app and system UI are inside the window but must be left out of the list.
        shadowOf(usm).addEvent(app.getPackageName(), now - 3000, resumed);
        shadowOf(usm).addEvent("com.android.systemui", now - 2000, resumed);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scanShowsUsedMemoryAndRecentlyUsedApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_clean).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemoryCleanActivity.class.getName(), intent.getComponent().getClassName());

        View root = start(MemoryCleanActivity.class, intent).get().getWindow().getDecorView();
        // 3000 / 4000 gives 75, and the label shows used and total in MB.
        assertEquals("75", text(root, R.id.tv_percent));
        assertEquals("3000M/4000M", text(root, R.id.tv_memory_info));
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.progress_bar).getVisibility());
        // one row per app used in the last 100 s, not this app, not system UI
        assertEquals(2, list.getAdapter().getItemCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_appName));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.chat", "com.mail")), names);
        // usage above 55% is shown in the overhead colour
        assertEquals(app.getResources().getColor(R.color.memory_overhead),
                ((ColorDrawable) root.findViewById(R.id.ll_top_container).getBackground()).getColor());
    }

    @Test
    public void boostKillsListedAppsThenShowsBoostedPanel() {
        MemoryCleanActivity activity = start(MemoryCleanActivity.class, new Intent(app, MemoryCleanActivity.class)).get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recyclerView);
        root.findViewById(R.id.tv_clean).performClick();
        assertEquals(activity.getString(R.string.boosting), text(root, R.id.tv_clean));
        // The clean time is set when the boost starts, not when it ends.
        assertFalse(LockApplication.isCleanExpired());

        // Back while boosting: a toast, and the screen stays
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        assertEquals(activity.getString(R.string.wait_clean), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(list.getAdapter().getItemCount() < 2);

        ShadowLooper.idleMainLooper(2, SECONDS);
        assertEquals(0, list.getAdapter().getItemCount());
        // The shadow keeps only the last killed package, which is one of the two listed apps.
        assertTrue(Arrays.asList("com.chat", "com.mail").contains(shadowOf(am).getBackgroundPackage()));
        // from API 26 each app counts as 1 MB freed: 2998 of 4000 used
        assertEquals("74", text(root, R.id.tv_percent));
        assertEquals("2998M/4000M", text(root, R.id.tv_memory_info));
        // After a boost the top uses the primary colour even though 74 is still above 55.
        assertEquals(app.getResources().getColor(R.color.primary),
                ((ColorDrawable) root.findViewById(R.id.ll_top_container).getBackground()).getColor());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_boosted).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.tv_clean).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cv_ad_container).getVisibility());
    }

    @Test
    public void emptyScanBoostsAtOnceAndLeavingStopsTheWave() {
        // every usage event falls before the last 100 s
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).simulateTimeChange(-1000000);
        View root = start(MemoryCleanActivity.class, new Intent(app, MemoryCleanActivity.class)).get().getWindow().getDecorView();
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // With nothing to kill, the boost finishes within 500 ms.
        root.findViewById(R.id.tv_clean).performClick();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_boosted).getVisibility());

        // (checked before the first frame: Robolectric plays an endless animator only once)
        ActivityController<MemoryCleanActivity> left = Robolectric.buildActivity(MemoryCleanActivity.class).create().start().resume();
        assertEquals("the wave", 1, ValueAnimator.getCurrentAnimationsCount());
        left.pause().stop().destroy();
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void recentBoostOpensInBoostedStateAndBackLeaves() {
        // A boost this moment is not expired, so the screen opens boosted with the stored 2500 MB:
        // 2500 / 4000 = 62.5 shows as "62".
        LockApplication.lastCleanTime = System.currentTimeMillis();
        LockApplication.usedMemoryAfterClean = 2500;
        MemoryCleanActivity activity = start(MemoryCleanActivity.class, new Intent(app, MemoryCleanActivity.class)).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("2500M/4000M", text(root, R.id.tv_memory_info));
        assertEquals("62", text(root, R.id.tv_percent));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_boosted).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(root.findViewById(R.id.tv_clean).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cv_ad_container).getVisibility());
        // Paid users get the boosted panel with the ad card hidden.
        PreferencesUtil.setBillingAdEnabled(app, true);
        View paid = start(MemoryCleanActivity.class, new Intent(app, MemoryCleanActivity.class)).get().getWindow().getDecorView();
        assertEquals("paid: no ad card", View.INVISIBLE, paid.findViewById(R.id.cv_ad_container).getVisibility());

        // Once the boost is over, back finishes the activity with no toast.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(10, MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
