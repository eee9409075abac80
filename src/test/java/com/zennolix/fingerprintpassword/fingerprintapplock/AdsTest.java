/*
 * Robolectric tests for the ad layer: AdManager's placement config, listener binding and no-fill
 * handling, AdCacheManager's timing rules, and the ad views and dialog. Each test starts from a
 * new AdManager singleton reset by reflection. Its config task runs inline and posts back to the
 * main looper, so nothing is answered until the looper is idled. Time rules are checked by
 * advancing Robolectric's clock with idleMainLooper, which the instrumented ad package reads as
 * the current time.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.DuAdListener;
import com.renlero.welcome.MngntApp;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdCacheManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdListener;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdMate;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.AdDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.NativeAdView;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.NativeBannerView;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.DotLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

// the ad classes read System.currentTimeMillis: instrumented, they follow Robolectric's clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zennolix.fingerprintpassword.fingerprintapplock.ad"})
public class AdsTest {
    // Placement ids listed in assets/config.json, as the first test shows; an id outside the
    // config gets no answer at all.
    private static final String LOCK = "YOUR_AD_PLACEMENT_ID";
    private static final String SCREEN = "YOUR_NATIVE_AD_PLACEMENT_ID";
    private static final String DIALOG = "YOUR_PLACEMENT_ID";

    private Application app;
    private AdManager ads;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs whatever is already queued on the main looper before the manager is replaced.
        ShadowLooper.idleMainLooper();
        // the manager is a process-wide singleton: start each test from a fresh one, the config
        // task running inline (its result still posts back to the main thread)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Setting the static instance to null makes getInstance build a new manager, so no
        // listener, in-memory no-fill mark or loaded config carries over from an earlier test.
        field(AdManager.class, "instance").set(null, null);
        ads = AdManager.getInstance();
        ads.init(app);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private AdListener record(final String tag) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                calls.add(tag + ":loaded");
            }

            @Override
            public void onAdFailed() {
                calls.add(tag + ":failed");
            }
        };
    }

    private Map<?, ?> listeners() throws Exception {
        // Reads AdManager's private listeners map, keyed by placement, to see which placements
        // still hold a listener.
        return (Map<?, ?>) field(AdManager.class, "listeners").get(ads);
    }

    // assets/config.json gives the placements; a no-fill is kept by placement and stored
    @Test
    public void initLoadsPlacementsFromAssetConfig() {
        // Called before the config has posted back, when the manager knows no placement yet, so
        // this listener is never answered, not even with a failure.
        ads.loadNativeAd(DIALOG, record("early"));
        ShadowLooper.idleMainLooper();
        assertTrue("no placement before the config posts back", calls.isEmpty());

        ads.loadNativeAd(DIALOG, record("dialog"));
        ads.loadNativeAd(SCREEN, record("screen"));
        ads.loadNativeAd(LOCK, record("lock"));
        ads.loadNativeAd("UNKNOWN", record("unknown"));
        ShadowLooper.idleMainLooper();
        // Answers come in request order, each known placement fails with no fill here, and the
        // unknown id gets no callback.
        assertEquals(Arrays.asList("dialog:failed", "screen:failed", "lock:failed"), calls);
        // noFillTime is the preference under which the no-fill marks are stored, and it must name
        // all three placements.
        String stored = app.getSharedPreferences("AdCache", 0).getString("noFillTime", "");
        assertTrue(stored, stored.contains(DIALOG) && stored.contains(SCREEN) && stored.contains(LOCK));
    }

    // The screens' requests answer through the network stand-in; removeAd drops the listener
    @Test
    public void screensGetNoFillOrLoadedAndRemoveAdDropsListener() throws Exception {
        ShadowLooper.idleMainLooper();
        ads.bindListener(LOCK, record("lock"));
        ads.bindListener(DIALOG, record("dialog"));
        // Removing DIALOG before the looper runs means its listener hears nothing, while the bound
        // LOCK listener gets the failure.
        ads.removeAd(DIALOG);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("lock:failed"), calls);

        // a network that fills answers the bound listener with onAdLoaded
        Constructor<?> c = Class.forName(AdManager.class.getName() + "$DuAdLoadListener")
                .getDeclaredConstructor(AdManager.class, String.class, int.class);
        // DuAdLoadListener is AdManager's inner listener class. It is built here with its outer
        // manager, the placement and an int, so the load callback can be made directly.
        c.setAccessible(true);
        ((DuAdListener) c.newInstance(ads, LOCK, 3)).onAdLoaded(null);
        ShadowLooper.idleMainLooper();
        // The LOCK listener stays bound after its failure, so this onAdLoaded arrives as the
        // second recorded call.
        assertEquals("lock:loaded", calls.get(1));
    }

    // The view inflates its style's layout; the close badge turns into a button after 2.5 s
    @Test
    public void nativeAdViewInflatesStyleAndDelaysClose() {
        // The layoutStyle attribute picks the layout the view inflates, and the views looked up
        // below belong to that layout.
        NativeAdView view = new NativeAdView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutStyle, "11").build());
        assertNotNull(view.findViewById(R.id.tv_ad_title));
        assertNotNull(view.findViewById(R.id.alpha_ad_rating));
        ImageView close = view.findViewById(R.id.iv_ad_close);

        view.enableCloseAfterDelay(v -> { });
        // At 2.4 s the close image has no click listener yet. 200 ms more passes the 2.5 s mark,
        // and it gets one along with the ad_close drawable.
        ShadowLooper.idleMainLooper(2400, MILLISECONDS);
        assertFalse(close.hasOnClickListeners());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertTrue(close.hasOnClickListeners());
        assertEquals(R.drawable.ad_close, shadowOf(close.getDrawable()).getCreatedFromResId());

        view.resetCloseButton();
        assertFalse(close.hasOnClickListeners());
        assertEquals(R.drawable.ad_new, shadowOf(close.getDrawable()).getCreatedFromResId());
        view.enableCloseAfterDelay(v -> { });
        // Releasing before 2.5 s cancels the pending change, so even 3 s later no listener
        // appears.
        view.release();
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertFalse("release drops the pending close", close.hasOnClickListeners());
    }

    // AdDialog closes only after 3 s, shows success, and any dismiss releases the ad
    @Test
    public void adDialogClosesAfterThreeSecondsAndReleasesAd() throws Exception {
        ShadowLooper.idleMainLooper();
        // AdDialog is shown in a plain Activity built and set up by Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog dialog = new AdDialog(activity);
        dialog.show();
        assertNotNull(dialog.findViewById(R.id.adView).findViewById(R.id.tv_ad_action));
        // Showing the dialog binds a listener for the DIALOG placement, which the final assertion
        // sees removed.
        assertTrue(listeners().containsKey(DIALOG));
        View close = dialog.findViewById(R.id.shareDialog_close);
        close.performClick();
        assertTrue(dialog.isShowing());
        // focus lost and back, as when the notification shade is pulled down
        DotLoadingView dots = dialog.findViewById(R.id.loading_dotloadingview);
        dots.dispatchWindowFocusChanged(true);
        dots.dispatchWindowFocusChanged(false);
        dots.dispatchWindowFocusChanged(true);

        ShadowLooper.idleMainLooper(3500, MILLISECONDS);
        // Six ticks in 3.5 s at 600 ms spacing, so the lost and regained focus did not start a
        // second tick sequence.
        assertEquals("one tick each 600 ms", 6, (int) ReflectionHelpers.getField(dots, "tickCount"));
        dialog.showSuccess();
        assertEquals("Apply successfully", ((TextView) dialog.findViewById(R.id.ad_dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.check_mark).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.loading_dotloadingview).getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        // The listener is dropped by work on the main looper, so the looper is idled before the
        // map is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(listeners().containsKey(DIALOG));
    }

    // The home screen's launcher ad reads its unit from the config and stays hidden on no fill
    @Test
    public void launcherAdViewStaysHiddenOnNoFill() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The launcher ad is found by walking the decor view's tree for its class.
        LauncherAdView ad = find(activity.getWindow().getDecorView(), LauncherAdView.class);
        assertNotNull(ad);
        // native_cta is looked up by name in the app's own resources and must resolve to a Button.
        assertTrue(ad.findViewById(app.getResources().getIdentifier("native_cta", "id", app.getPackageName())) instanceof Button);
        // INVISIBLE rather than GONE, so the view keeps its place in the layout while unfilled.
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // The unit comes from MngntApp's config, which also reports it as live.
        assertEquals("YOUR_ADMOB_NATIVE_HOME_UNIT_ID", MngntApp.get().getConfig().getAMNTHomeVideo());
        assertTrue(MngntApp.get().getConfig().isLiveAMNTHomeVideo());
    }

    // The theme detail banner inflates ad_banner_layout
    @Test
    public void nativeBannerViewInflatesBannerLayout() {
        // ThemeDetailActivity is given the current theme as its "Theme" extra.
        Intent intent = new Intent(app, ThemeDetailActivity.class)
                .putExtra("Theme", ThemeManager.getInstance().getCurrentTheme());
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        NativeBannerView banner = detail.findViewById(R.id.bannerView);
        assertTrue(banner.findViewById(R.id.tv_ad_action) instanceof TextView);
        assertNotNull(banner.findViewById(R.id.ad_choices_container));
    }

    // Depth-first, each parent before its children; returns the first view of the type, or null
    // when none matches.
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    // rules: a no-fill holds the placement 40 min with no new request; a load in flight is not repeated
    @Test
    public void noFillWindowAndLoadInFlightSendNoNewRequest() throws Exception {
        ShadowLooper.idleMainLooper();
        ads.loadNativeAd(SCREEN, record("a"));
        // The second call comes while the first request is in flight. No second request goes out
        // and listener b replaces a, so only b hears the failure.
        ads.loadNativeAd(SCREEN, record("b"));
        ShadowLooper.idleMainLooper();
        assertEquals("one request, answered to the last listener", Arrays.asList("b:failed"), calls);

        ads.loadNativeAd(SCREEN, record("c"));
        // Inside the window the failure is posted rather than called directly, so the count is
        // unchanged until the looper runs.
        assertEquals("a known no fill answers after the call returns", 1, calls.size());
        ShadowLooper.idleMainLooper();
        assertEquals("inside the no-fill window, no new request", Arrays.asList("b:failed", "c:failed"), calls);

        // 41 minutes passes the 40-minute hold, so the mark from the first request has expired and
        // d causes a fresh request.
        ShadowLooper.idleMainLooper(41, MINUTES);
        ads.loadNativeAd(SCREEN, record("d"));
        assertEquals("after 40 min a new request goes out", 2, calls.size());
        ShadowLooper.idleMainLooper();
        assertEquals("d:failed", calls.get(2));
    }

    // rules: paid users get no request from any placement path
    @Test
    public void paidUserGetsNoRequest() {
        ShadowLooper.idleMainLooper();
        // With this flag on, neither bindListener, loadNativeAd nor preloadAd produces a callback
        // or a stored no-fill mark.
        PreferencesUtil.setBillingAdEnabled(app, true);
        ads.bindListener(LOCK, record("lock"));
        ads.loadNativeAd(SCREEN, record("screen"));
        ads.preloadAd(DIALOG);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.isEmpty());
        assertEquals("", app.getSharedPreferences("AdCache", 0).getString("noFillTime", ""));
    }

    // rules: AdCacheManager's no-fill (stored, 40 min), buffer and cache times by placement
    @Test
    public void cacheManagerTimesByPlacement() {
        AdCacheManager cache = new AdCacheManager(ads, app);
        // The mark is stored, so a second manager built on the same context sees it; SCREEN was
        // never marked and counts as expired.
        cache.markNoFill(LOCK);
        AdCacheManager restarted = new AdCacheManager(ads, app);
        assertFalse("the no-fill survives a restart", restarted.isNoFillExpired(LOCK));
        assertTrue(restarted.isNoFillExpired(SCREEN));

        AdMate mate = new AdMate();
        mate.setId(LOCK);
        // LOCK's mate gives a 60000 ms (1 min) buffer and a 120000 ms (2 min) cache time.
        mate.setBufferTime(60000);
        mate.setCacheTime(120000);
        HashMap<String, AdMate> mates = new HashMap<>();
        mates.put(LOCK, mate);
        restarted.updateMates(mates);
        restarted.markBufferStart(LOCK);
        restarted.markBufferStart(SCREEN);
        // Cache times are marked under the ints 3 and 2, which are checked below against LOCK's
        // and SCREEN's rules.
        restarted.markCacheTime(3);
        restarted.markCacheTime(2);
        assertFalse(restarted.isBufferExpired(LOCK));
        assertTrue("no mate, no buffer", restarted.isBufferExpired(SCREEN));

        ShadowLooper.idleMainLooper(3, MINUTES);
        assertTrue(restarted.isBufferExpired(LOCK));
        // After 3 minutes, LOCK's 1-minute buffer has run out and slot 3 is past LOCK's 2-minute
        // cache time. Slot 2, checked for SCREEN, falls under the 30-minute default and is still
        // valid.
        assertFalse("cache time from the placement's mate", restarted.isCacheValidAt(3, LOCK));
        assertTrue("30 min default without a mate", restarted.isCacheValidAt(2, SCREEN));

        // 3 + 38 = 41 minutes since the no-fill mark, past the 40-minute hold.
        ShadowLooper.idleMainLooper(38, MINUTES);
        assertTrue(restarted.isNoFillExpired(LOCK));
    }
}
