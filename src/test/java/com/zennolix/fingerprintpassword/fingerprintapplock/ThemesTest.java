/*
 * Checks the theme feature end to end. AboutTest.routeAppClientToServer points the app's HTTP
 * client at a local MockWebServer, so each theme sync gets whatever response the test enqueues; a
 * request that arrives before anything is enqueued waits, which lets a test open a screen first
 * and answer its sync later. Syncs report to one shared callback that records outcomes in results,
 * and awaitSyncDone waits both for the request count and for the client's dispatcher to go idle,
 * so callbacks and cache writes have finished before assertions run. The tests cover the theme
 * grid, the detail screen's apply flow and labels, plugin broadcasts, video themes, the lock
 * window's theme button, and the rules for loading and caching the theme list.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.AdDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.core.FloatLockWindow;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.video.ScalableTextureView;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.video.VideoPlayerView;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferenceUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Theme list, sync, apply, plugins, video themes and the new-themes hint. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * Package name used by the plugin themes in these tests; installPlugin registers it so the app
     * treats the plugin as installed.
     */
    private static final String PLUGIN = "com.example.theme.plugin";
    private Application app;
    /**
     * One server per test: started in setUp and shut down in tearDown, which also releases any
     * request still waiting for a response.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the callback runs on an HTTP client thread while the test reads on its
     * own; entries are "error", "null" or the theme map, in arrival order.
     */
    private final List<Object> results = java.util.Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        AboutTest.routeAppClientToServer(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitSyncDone(int requests) throws InterruptedException {
        // Both conditions are needed: the request count only shows the request arrived, while zero
        // running calls shows the response has been handled and the callback has returned.
        SettingsTest.await(() -> server.getRequestCount() == requests
                && LockApplication.getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /** A theme list of ids 0..n-1 (even: local PIN, odd: local pattern), plus the given extra entries. */
    private static String themes(int n, String... extra) {
        // For example, themes(2) gives
        // [{"id":0,"name":"t0","themeType":100,"resType":1000},{"id":1,"name":"t1","themeType":200,"resType":1000}].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"name\":\"t").append(i)
                    .append("\",\"themeType\":").append(i % 2 == 0 ? 100 : 200).append(",\"resType\":1000}");
        }
        for (String e : extra) {
            // A comma is added only when something follows "[", so themes(0, e) yields "[e]" with
            // no leading comma.
            sb.append(sb.length() > 1 ? "," : "").append(e);
        }
        return sb.append("]").toString();
    }

    private final ThemeStore.ThemeSyncCallback callback = new ThemeStore.ThemeSyncCallback() {
        @Override
        public void onSuccess(LinkedHashMap<String, Theme> themes) {
            // A null map is stored as the string "null" so assertions can compare it like the
            // other outcomes.
            results.add(themes == null ? "null" : themes);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    private void sync(MockResponse response) throws InterruptedException {
        server.enqueue(response);
        // The count is read before the sync so the wait targets exactly one more request.
        int before = server.getRequestCount();
        ThemeStore.syncFromServer(callback, true);
        awaitSyncDone(before + 1);
    }

    private void sync(String body) throws InterruptedException {
        sync(new MockResponse().setBody(body));
    }

    private boolean sent(String action) {
        // Searches every broadcast the application has recorded during the test, not only the
        // latest one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * A bare PackageInfo is enough for the package manager to report the plugin as installed.
     */
    private static void installPlugin() {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private ShadowActivity.IntentForResult tap(ThemeActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView);
        // The row view is built from the adapter because performItemClick needs a view; the click
        // runs the grid's listener, and the return value is whatever activity it started for
        // result, or null.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private ThemeDetailActivity detail(Theme theme) {
        // The Theme goes in as a parcelable extra under "Theme", the key the grid itself uses;
        // setup runs create, start and resume.
        return Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(app, ThemeDetailActivity.class).putExtra("Theme", theme)).setup().get();
    }

    private static String label(Activity detail) {
        return ((Button) detail.findViewById(R.id.tv_apply)).getText().toString();
    }

    // The grid shows the known themes with badges, is replaced by the synced list, and a tap opens the detail
    @Test
    public void themeListShowsSyncedThemesWithBadgesAndOpensDetail() throws Exception {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getNumColumns());
        // Before any sync answer arrives, the grid shows the 18 built-in themes.
        assertEquals(18, grid.getAdapter().getCount());
        // the sync's request waits for this answer
        server.enqueue(new MockResponse().setBody(themes(3,
                "{\"id\":30,\"themeType\":100,\"resType\":2000,\"packageName\":\"" + PLUGIN + "\",\"isNew\":true}")));
        // Opening the screen issued sync request number 1; the grid is rebuilt once its result is
        // posted to the main looper.
        awaitSyncDone(1);
        ShadowLooper.idleMainLooper();
        ListAdapter adapter = grid.getAdapter();
        // The synced list of three local themes plus the plugin replaces the 18 built-ins.
        assertEquals(4, adapter.getCount());

        // the current theme is pattern 2 (the default mode); id 30 is a plugin that is not installed, and new
        View current = adapter.getView(2, null, grid);
        assertEquals(View.VISIBLE, current.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, current.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.INVISIBLE, current.findViewById(R.id.iv_new).getVisibility());
        View plugin = adapter.getView(3, null, grid);
        assertEquals(View.INVISIBLE, plugin.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, plugin.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.VISIBLE, plugin.findViewById(R.id.iv_new).getVisibility());

        // Tapping the plugin starts the detail screen for request code 100, with the tapped Theme
        // as its extra.
        ShadowActivity.IntentForResult started = tap(activity, 3);
        assertEquals(100, started.requestCode);
        assertEquals(ThemeDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(30, ((Theme) started.intent.getParcelableExtra("Theme")).getId());
    }

    // A longer list is kept and announced, and loadThemes then reads it
    @Test
    public void syncKeepsLongerListAndBroadcastsNewThemes() throws Exception {
        // Nineteen themes is more than the 18 built-ins, so the body is cached verbatim, the
        // notified count becomes 19 and the new-themes action is broadcast.
        sync(themes(19));
        assertEquals(themes(19), PreferenceUtil.getString(app, "themesConfig.cache"));
        assertEquals(19, PreferencesUtil.getThemeCountNotify(app));
        assertTrue(sent("intent_new_theme_action"));
        assertEquals(19, ((LinkedHashMap<?, ?>) results.get(0)).size());
        // loadThemes now reads the cached list instead of the built-ins.
        assertEquals(19, ThemeStore.loadThemes().size());
    }

    // Apply switches the theme and returns RESULT_OK; the list then shows the toast (rated, paid) or the ad (unpaid)
    @Test
    public void applySwitchesThemeAndListAnswersResult() throws Exception {
        // With a PIN password stored, the detail screen can apply built-in theme 3 directly
        // instead of asking for setup.
        PreferencesUtil.setPinPassword(app, "1234");
        PreferencesUtil.setHasRated(app, true);
        PreferencesUtil.setBillingAdEnabled(app, true);
        // The failing sync leaves the grid on the built-ins, so position 3 is the built-in theme
        // with id 3.
        server.enqueue(new MockResponse().setResponseCode(500));
        ThemeActivity list = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        awaitSyncDone(1);
        ShadowActivity.IntentForResult started = tap(list, 3);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, started.intent).setup().get();
        assertEquals(app.getString(R.string.apply), label(detail));
        detail.findViewById(R.id.tv_apply).performClick();
        // Applying theme 3 makes it current, sets lock mode 0 and stores 3 as the PIN theme id.
        assertEquals(3, ThemeManager.getInstance().getCurrentTheme().getId());
        assertEquals(0, PreferencesUtil.getPinPatternLockMode(app));
        assertEquals(3, PreferencesUtil.getPinThemeId(app));
        assertTrue(sent("intent_switch_theme"));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The detail's result is fed back to the grid by hand, as Robolectric does not deliver it
        // between separate activities.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.apply_theme), ShadowToast.getTextOfLatestToast());
        PreferencesUtil.setBillingAdEnabled(app, false);
        shadowOf(list).receiveResult(tap(list, 3).intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // With no password of the theme's type, setup opens for result 300 and only its success finishes OK
    @Test
    public void applyWithoutPasswordOpensSetupAndFinishesOnlyOnSuccess() {
        // No password is stored here, so applying theme 3 cannot switch at once.
        ThemeDetailActivity detail = detail(ThemeStore.loadThemes().get("3"));
        detail.findViewById(R.id.tv_apply).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(300, setup.requestCode);
        assertEquals(ChangePasswordActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(0, setup.intent.getIntExtra("intent_mode", -1));
        // Mode 0 is the mode theme 3 needs; 2 is the theme current before the change.
        assertEquals(2, setup.intent.getIntExtra("intent_pre_theme_id", -1));

        // RESULT_OK alone does not finish the detail; the "setUpSuccessfull" extra must also be
        // true.
        shadowOf(detail).receiveResult(setup.intent, Activity.RESULT_OK, new Intent());
        assertFalse(detail.isFinishing());
        shadowOf(detail).receiveResult(setup.intent, Activity.RESULT_OK, new Intent().putExtra("setUpSuccessfull", true));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    // Labels: Applied for the current theme; a missing plugin offers Download (its store page), or
    // sharing when it is locked (the lock survives the parcel) and Facebook is there
    @Test
    public void detailLabelFollowsThemeState() {
        // Theme 2 is current by default, so its button reads Applied and is disabled.
        ThemeDetailActivity current = detail(ThemeStore.loadThemes().get("2"));
        assertEquals(app.getString(R.string.applied), label(current));
        assertFalse(current.findViewById(R.id.tv_apply).isEnabled());
        // Built-in theme 9 is a plugin theme whose package is not installed.
        Theme plugin = ThemeStore.loadThemes().get("9");
        plugin.setLocked(true);
        ThemeDetailActivity download = detail(plugin);
        assertEquals(app.getString(R.string.download), label(download));
        // the plugin can't be started: Download opens its store page
        download.findViewById(R.id.tv_apply).performClick();
        // The Download click opens a market URI built from the plugin's package name.
        assertEquals("market://details?id=" + plugin.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing the sharing app's package changes the label of a locked, missing plugin to
        // share-to-unlock.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(app.getString(R.string.share_to_unlock), label(detail(plugin)));
    }

    /**
     * Builds the THEME_ACTIVE broadcast a plugin sends, always from PLUGIN with name "Plugin";
     * only the id and type vary.
     */
    private Intent pluginBroadcast(int id, int type) {
        return new Intent("com.zennolix.fingerprintpassword.fingerprintapplock.action.THEME_ACTIVE")
                .putExtra("theme_receiver_packagename", PLUGIN).putExtra("theme_receiver_name", "Plugin")
                .putExtra("theme_receiver_id", id).putExtra("theme_receiver_type", type);
    }

    // A plugin's broadcast adds its theme and switches to it only when a password of its type exists
    @Test
    public void pluginBroadcastAddsThemeAndSwitchesWithPassword() {
        installPlugin();
        // The theme is recorded with the plugin's package and resType 2000, but with no password
        // stored for its type the current theme stays 2.
        app.sendBroadcast(pluginBroadcast(40, 200));
        ShadowLooper.idleMainLooper();
        Theme added = ThemeStore.loadThemes().get("40");
        assertEquals(PLUGIN, added.getPackageName());
        assertEquals(2000, added.getResType());
        assertEquals(2, ThemeManager.getInstance().getCurrentTheme().getId());

        PreferencesUtil.setPinPassword(app, "1234");
        // Once a PIN password exists, a type-100 broadcast switches to the new theme, stores it as
        // the PIN theme and sets mode 0.
        app.sendBroadcast(pluginBroadcast(41, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(41, ThemeManager.getInstance().getCurrentTheme().getId());
        assertEquals(41, PreferencesUtil.getPinThemeId(app));
        assertEquals(0, PreferencesUtil.getPinPatternLockMode(app));
    }

    // A plugin's video theme inflates the player (scale type from the layout attribute), which plays
    // looped and muted; the still background goes on the first frame
    @Test
    public void videoThemePlaysLoopedMutedAndHidesBackgroundOnFirstFrame() throws Exception {
        installPlugin();
        // The extras a plugin passes to the setup screen; isVideo makes theme 50 a video theme,
        // which is also recorded in the store.
        Intent intent = new Intent(app, SetupPasswordActivity.class).putExtra("FromThemePlugin", true)
                .putExtra("ThemeId", 50).putExtra("ThemeName", "aurora").putExtra("ThemePackageName", PLUGIN)
                .putExtra("ThemeType", 100).putExtra("isVideo", true);
        SetupPasswordActivity activity = Robolectric.buildActivity(SetupPasswordActivity.class, intent).setup().get();
        assertTrue(ThemeStore.loadThemes().get("50").isVideo());
        VideoPlayerView player = findPlayer(activity.getWindow().getDecorView());
        assertEquals(ScalableTextureView.ScaleType.CENTER_CROP, player.getScaleType());
        // A player built in code, with no layout attribute, also defaults to CENTER_CROP.
        assertEquals("the default, with no attribute", ScalableTextureView.ScaleType.CENTER_CROP,
                new VideoPlayerView(activity).getScaleType());
        assertEquals(View.VISIBLE, player.getVisibility());

        // the plugin's aurora.mp4 stands here as a local file
        File video = File.createTempFile("aurora", ".mp4");
        video.deleteOnExit();
        // The provider gives every source a 1000 ms duration so the shadow player can prepare it;
        // the create listener captures the player instance the view makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        // A zero-length descriptor on an empty temporary file is enough, since the shadow player
        // never reads the data.
        player.setDataSource(new AssetFileDescriptor(ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0));
        ShadowLooper.idleMainLooper();
        MediaPlayer mp = players.get(0);
        assertTrue(mp.isPlaying());
        assertTrue(mp.isLooping());
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
        View still = activity.findViewById(R.id.rl_content);
        assertEquals(View.VISIBLE, still.getVisibility());
        // The first-frame info event is what hides the still background; before it, the background
        // stays visible.
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, still.getVisibility());
    }

    /**
     * Depth-first search of the view tree; returns the first player in child order, or null. Views
     * that are not groups skip the loop.
     */
    private static VideoPlayerView findPlayer(View view) {
        if (view instanceof VideoPlayerView) return (VideoPlayerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoPlayerView found = findPlayer(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    // The lock window's theme button spins while there are unseen themes; opening the themes records
    // the ones shown, the synced list included
    @Test
    public void themeButtonSpinsUntilThemesAreSeen() throws Exception {
        // panelAnimator is private and read by reflection; it stays null when the spin animation
        // was never created.
        Field animator = FloatLockWindow.class.getDeclaredField("panelAnimator");
        animator.setAccessible(true);
        FloatLockWindow window = new FloatLockWindow(app, null);
        window.showLockView("com.android.vending");
        // With the theme count not yet recorded as seen, showing the lock view starts the button's
        // spin.
        assertTrue(((Animator) animator.get(window)).isStarted());
        Robolectric.buildActivity(ThemeActivity.class).setup();
        // Opening the theme screen records the 18 built-ins as seen.
        assertEquals(18, PreferencesUtil.getLastThemeCount(app));
        // the sync's request waits for this answer
        server.enqueue(new MockResponse().setBody(themes(19)));
        awaitSyncDone(1);
        ShadowLooper.idleMainLooper();
        // The synced 19 themes are recorded as seen once the grid shows them.
        assertEquals(19, PreferencesUtil.getLastThemeCount(app));
        // LockService re-reads the themes on the new-themes broadcast
        ThemeManager.getInstance().init(app);
        window = new FloatLockWindow(app, null);
        window.showLockView("com.android.vending");
        // With every theme seen, the new lock window never creates the animator.
        assertNull(animator.get(window));
    }

    // Rules: loadThemes reads the cache, else the asset; an unreadable or empty list gives the built-ins;
    // what it loads is counted as notified, so a sync of the same list announces nothing
    @Test
    public void loadThemesFallsBackAndCountsLoadedThemesAsNotified() throws Exception {
        // An empty cache, malformed JSON and an empty array all fall back to the 18 built-ins,
        // first keyed "2".
        String[] fallbacks = {"", "{broken", "[]"};
        for (String cache : fallbacks) {
            PreferenceUtil.putString(app, "themesConfig.cache", cache);
            LinkedHashMap<String, Theme> themes = ThemeStore.loadThemes();
            assertEquals(cache, 18, themes.size());
            assertEquals(cache, "2", themes.keySet().iterator().next());
        }
        // The notified count is reset so the next load can be seen to raise it to 20.
        PreferencesUtil.setThemeCountNotify(app, 0);
        PreferenceUtil.putString(app, "themesConfig.cache", themes(20));
        assertEquals(20, ThemeStore.loadThemes().size());
        assertEquals(20, PreferencesUtil.getThemeCountNotify(app));
        // Loading already counted the 20 themes as notified, so syncing the same 20 broadcasts
        // nothing.
        sync(themes(20));
        assertFalse(sent("intent_new_theme_action"));
    }

    // Rules: the synced list is kept only when at least as long as the known one; the caller gets it either way
    @Test
    public void syncKeepsCacheOnlyWhenAtLeastAsLong() throws Exception {
        // Seventeen is fewer than the 18 known themes, so nothing is cached, yet the callback
        // still receives all 17.
        sync(themes(17));
        assertTrue(TextUtils.isEmpty(PreferenceUtil.getString(app, "themesConfig.cache")));
        assertEquals(17, ((LinkedHashMap<?, ?>) results.get(0)).size());
        // Eighteen equals the known count, so the list is cached, but with nothing new the count
        // stays 18 and no broadcast goes out.
        sync(themes(18));
        assertEquals(themes(18), PreferenceUtil.getString(app, "themesConfig.cache"));
        assertFalse(sent("intent_new_theme_action"));
        assertEquals(18, PreferencesUtil.getThemeCountNotify(app));
    }

    // Rules: a server error reports onError, an unreadable body onSuccess(null) and no cache; each ends the sync,
    // and a sync asked for while one is pending is dropped
    @Test
    public void syncErrorsReachCallbackAndEndTheSync() throws Exception {
        // Each sync ends before the next starts, so these two results arrive in order.
        sync(new MockResponse().setResponseCode(500));
        sync("not json");
        assertEquals("error", results.get(0));
        assertEquals("null", results.get(1));
        assertTrue(TextUtils.isEmpty(PreferenceUtil.getString(app, "themesConfig.cache")));

        // This sync's request waits for a response that is not yet enqueued, so the sync stays
        // pending and the next call is dropped.
        ThemeStore.syncFromServer(null, true);
        ThemeStore.syncFromServer(callback, true);
        // Enqueuing releases the waiting request; the third request total is the only one, and the
        // null callback adds nothing to results.
        server.enqueue(new MockResponse().setBody(themes(18)));
        awaitSyncDone(3);
        assertEquals(2, results.size());
        assertEquals(themes(18), PreferenceUtil.getString(app, "themesConfig.cache"));
    }

    // Rules: a remote theme whose package is missing falls back to the default PIN theme, on switch and on init
    @Test
    public void missingPluginFallsBackToDefaultTheme() {
        PreferencesUtil.setPinPassword(app, "1234");
        app.sendBroadcast(pluginBroadcast(42, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ThemeManager.getInstance().getCurrentTheme().getId());
        assertEquals(0, PreferencesUtil.getPinThemeId(app));

        PreferencesUtil.setPinThemeId(app, 42);
        ThemeManager.getInstance().init(app);
        assertEquals(0, ThemeManager.getInstance().getCurrentTheme().getId());
        assertEquals(0, PreferencesUtil.getPinThemeId(app));
    }
}
