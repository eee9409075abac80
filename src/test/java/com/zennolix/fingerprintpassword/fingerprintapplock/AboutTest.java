/*
 * Robolectric tests for the About screen's update check, answered by a local MockWebServer, and
 * for the rate dialog's rules. The app's shared OkHttp client is swapped by reflection so its
 * requests reach that server. Standalone checks report through a callback that fills results. The
 * dialog's time rules are driven by writing remind times into preferences.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.RateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.UpdateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.update.UpdateChecker;
import com.zennolix.fingerprintpassword.fingerprintapplock.update.UpdateModel;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** About, the rate dialog and the update check (served from this machine). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private Application app;
    private final MockWebServer server = new MockWebServer();
    /**
     * Outcomes of update checks in arrival order: an UpdateModel on success or the IOException on
     * failure.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // A fresh server per test, shut down after each one; answers are queued with enqueue
        // before the request that takes them is made.
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private AboutActivity about() {
        // Launches AboutActivity through SettingsTest's helper and returns the activity.
        return SettingsTest.start(AboutActivity.class, new Intent(app, AboutActivity.class)).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        SettingsTest.await(done);
    }

    /** The app's client, with every request sent on to the local server (the code's URL stays). */
    static void routeAppClientToServer(MockWebServer server) throws Exception {
        // okHttpClient is a static field of LockApplication, which is why it is written with
        // set(null, ...) below.
        Field field = LockApplication.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        // newBuilder keeps the current client's settings, including the cache evicted later. The
        // interceptor keeps only the encoded path, so a request to any host for
        // /applock_update.json goes to the local server's /applock_update.json, and any query
        // string is dropped.
        OkHttpClient client = LockApplication.getOkHttpClient().newBuilder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(server.url(chain.request().url().encodedPath())).build())).build();
        field.set(null, client);
    }

    private UpdateChecker checker(String path) {
        return new UpdateChecker(server.url(path).toString(), new UpdateChecker.UpdateCallback() {
            @Override
            public void onSuccess(Call call, UpdateModel model) {
                results.add(model);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                results.add(e);
            }
        }, app);
    }

    @Test
    public void updateCheckShowsDialogForNewerVersionElseLatestToast() throws Exception {
        routeAppClientToServer(server);
        AboutActivity a = about();
        // Queued before the click, so the request the click triggers gets this body; the path
        // check below shows which file the activity asks for.
        server.enqueue(new MockResponse().setBody("{\"versionCode\":208}"));
        a.findViewById(R.id.ll_update).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("/applock_update.json", server.takeRequest().getPath());
        Dialog update = ShadowDialog.getLatestDialog();
        // Cleared so getNextStartedActivity returns the activity the update button starts, whose
        // data contains the app's package name.
        shadowOf(app).clearNextStartedActivities();
        update.findViewById(R.id.tv_update).performClick();
        assertFalse(update.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(app.getPackageName()));

        // answers are kept for 12 h (the request allows them that stale): a fresh cache
        LockApplication.getOkHttpClient().cache().evictAll();
        server.enqueue(new MockResponse().setBody("{\"versionCode\":207}"));
        a.findViewById(R.id.ll_update).performClick();
        await(() -> a.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the first one, so the older version code opened no new update
        // dialog.
        assertEquals(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateCheckEndsAfterServerErrorAndNetworkFailure() throws Exception {
        routeAppClientToServer(server);
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 answer reaches onFailure as an IOException rather than onSuccess with a model.
        checker("/update.json").checkForUpdate();
        await(() -> results.size() == 1);
        assertTrue(results.get(0) instanceof IOException);

        // the error ended that check: the next one is made and answered
        server.enqueue(new MockResponse().setBody("{\"versionCode\":300}"));
        checker("/update.json").checkForUpdate();
        // a check asked for while one is pending is dropped
        checker("/update.json").checkForUpdate();
        await(() -> results.size() == 2);
        assertEquals(300, ((UpdateModel) results.get(1)).getVersionCode());
        // Two requests in all: the one answered with 500 and the one answered with 300. The
        // dropped check never reached the server even though it was a separate checker instance.
        assertEquals(2, server.getRequestCount());

        // With the server shut down the request cannot connect, so the check ends in onFailure.
        server.shutdown();
        // (a path never answered: an answered one would come from the app's cache)
        checker("/other.json").checkForUpdate();
        await(() -> results.size() == 3);
        assertTrue(results.get(2) instanceof IOException);
    }

    @Test
    public void rateDialogShowsUntilRatedAndADayAfterClose() {
        // With nothing stored the dialog may show. A remind time 23 h ago still blocks it and one
        // 25 h ago frees it, so the wait after a close lies between those two. A stored rating
        // blocks it whatever the time.
        assertTrue(RateDialog.canShowRateDialog());
        PreferencesUtil.setRateRemindTime(app, System.currentTimeMillis() - 23 * 3600 * 1000L);
        assertFalse(RateDialog.canShowRateDialog());
        PreferencesUtil.setRateRemindTime(app, System.currentTimeMillis() - 25 * 3600 * 1000L);
        assertTrue(RateDialog.canShowRateDialog());
        PreferencesUtil.setHasRated(app, true);
        assertFalse(RateDialog.canShowRateDialog());
    }

    /**
     * Opens a new rate dialog from the About row, whose rate button starts unclickable. After 4 s
     * of main-looper time the rating bar reads 0, so the caller always starts from an empty
     * rating.
     */
    private Dialog rateDialogAfterDemo(AboutActivity a) {
        a.findViewById(R.id.ll_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.tv_rate).isClickable());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0f, ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0f);
        return dialog;
    }

    @Test
    public void rateFiveStarsOpensStoreFewerSendFeedbackCloseRemindsLater() {
        AboutActivity a = about();
        shadowOf(app).clearNextStartedActivities();
        Dialog dialog = rateDialogAfterDemo(a);
        ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals(a.getString(R.string.loved_it), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(dialog.findViewById(R.id.tv_rate).isClickable());
        dialog.findViewById(R.id.tv_rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://"));
        assertTrue(PreferencesUtil.hasRated(app));

        // The row opens a new dialog even after a rating; the unclickable rate button checked in
        // the helper tells it apart from the previous dialog, whose button was clickable.
        dialog = rateDialogAfterDemo(a);
        ((MaterialRatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        assertEquals(a.getString(R.string.liked_it), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_rate).performClick();
        // Four stars lead to a SENDTO intent instead of the store link that five stars open.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());

        // Reset so the rated flag is not what blocks canShowRateDialog at the end of the test.
        PreferencesUtil.setHasRated(app, false);
        dialog = rateDialogAfterDemo(a);
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferencesUtil.hasRated(app));
        // Close sets no rating, yet the dialog is held back right after, as a recent remind time
        // does in the test above.
        assertFalse(RateDialog.canShowRateDialog());
    }
}
