/*
 * Exercises the lock-screen wallpaper features under Robolectric with native graphics, so bitmaps
 * are really encoded and decoded: the wallpaper grid page of the lock-screen window, the custom
 * wallpaper screen's pick, crop and apply flow, and the decoder's sampling maths. The window
 * helpers come from LockScreenTest: screenOff returns the window view whose pager, grid and
 * background are inspected, and idle and waitFor pump the main looper until work lands. setUp
 * enables the lock screen and billing ads and runs AsyncTask work inline before each test. The
 * image helper writes real PNG files to the cache dir, which the crop flow and the decoder test
 * then read back.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import static com.zennolix.fingerprintpassword.fingerprintapplock.LockScreenTest.idle;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockScreenTest.pager;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockScreenTest.screenOff;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockScreenTest.waitFor;
import static com.zennolix.fingerprintpassword.fingerprintapplock.LockScreenTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview.CustomWallpaperActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview.WallpaperDecoder;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lock-screen wallpapers: the picker page, the custom wallpaper screen and its decoder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferencesUtil.setLockScreenEnabled(app, true);
        PreferencesUtil.setBillingAdEnabled(app, true);
        // AsyncTask background work now runs on the calling thread as soon as it is executed, so
        // its results are already posted by the time idle returns; the paused-looper executor
        // would otherwise leave that work queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pickerSavesAssetWallpaperOrOpensCustom() throws Exception {
        View w = screenOff(app);
        // Turning the screen back on is what the indicator animation is checked against; it must
        // be running before the wallpaper page has been visited.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        assertNotNull(w.findViewById(R.id.iv_indicator).getAnimation());
        // Page 2 holds the wallpaper grid; reaching it records in preferences that the indicator
        // was seen and hides the indicator.
        pager(w).setCurrentItem(2);
        idle(50);
        assertTrue(PreferencesUtil.isLockScreenWallpaperIndicatorShown(app));
        assertEquals(View.INVISIBLE, w.findViewById(R.id.iv_indicator).getVisibility());
        GridView grid = w.findViewById(R.id.gridView);
        // Six cells; the clicks below use 0 and 3 as wallpapers, while cell 5 opens the custom
        // screen instead.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        final View win = w;
        // The background is drawn asynchronously, so waitFor polls until a bitmap drawable is set;
        // first keeps that drawable to prove that the next pick replaces it.
        assertTrue(waitFor(() -> win.getBackground() instanceof BitmapDrawable));
        final Drawable first = w.getBackground();
        // Clicking cell 3 stores index 3, moves the selection mark from cell 0 to cell 3 and
        // redraws the background with a new drawable.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        idle(50);
        assertEquals(3, PreferencesUtil.getLockScreenWallpaperIndex(app));
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertTrue("redrawn", waitFor(() -> win.getBackground() != first));

        // Cell 5 starts CustomWallpaperActivity and removes the lock-screen window (window returns
        // null), but the stored index stays 3 until a custom image is applied.
        grid.performItemClick(grid.getChildAt(5), 5, 0);
        assertEquals(CustomWallpaperActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(window(app));
        assertEquals(3, PreferencesUtil.getLockScreenWallpaperIndex(app));
    }

    /**
     * Writes a blank w by h ARGB_8888 bitmap as PNG to picked.png, overwriting any earlier file;
     * PNG is lossless, so the quality of 100 is ignored.
     */
    static File image(Application app, int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void customWallpaperAppliesVisibleCrop() throws Exception {
        CustomWallpaperActivity a = Robolectric.buildActivity(CustomWallpaperActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(2017, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Apply before any image is picked does nothing, so the activity stays open.
        a.findViewById(R.id.tv_apply).performClick();
        assertFalse(a.isFinishing());
        // A 400x800 PNG returned as the picked URI shows the content frame, with the image loaded
        // in the touch view.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(app, 400, 800))));
        idle(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_content).getVisibility());
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.imageViewTouch)).getDrawable());

        // Re-select launches the picker again with the same request code.
        a.findViewById(R.id.tv_re_selected).performClick();
        assertEquals(2017, sa.getNextStartedActivityForResult().requestCode);
        // Apply now finishes the activity, stores the custom index 50000 and writes the cropped
        // file, which decodes back as JPEG even though the source was PNG.
        a.findViewById(R.id.tv_apply).performClick();
        assertTrue(a.isFinishing());
        assertEquals(50000, PreferencesUtil.getLockScreenWallpaperIndex(app));
        BitmapFactory.Options o = new BitmapFactory.Options();
        try (InputStream in = new FileInputStream(CustomWallpaperActivity.getCroppedFile(app))) {
            assertNotNull(BitmapFactory.decodeStream(in, null, o));
        }
        assertEquals("image/jpeg", o.outMimeType);

        // A new lock-screen window then draws the saved custom image as a bitmap background.
        View w = screenOff(app);
        assertTrue(waitFor(() -> w.getBackground() instanceof BitmapDrawable));
    }

    @Test
    public void customWallpaperClosesOnFailedDecodeOrCancel() {
        CustomWallpaperActivity a = Robolectric.buildActivity(CustomWallpaperActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled pick leaves the activity open, whereas an OK result pointing at a file that
        // does not exist fails to decode and finishes it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.png"))));
        idle(10);
        assertTrue(a.isFinishing());

        // A fresh activity closes from its cancel button before any image is picked.
        a = Robolectric.buildActivity(CustomWallpaperActivity.class).setup().get();
        a.findViewById(R.id.tv_cancle).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void decoderSamplesDownToScreenSize() throws Exception {
        // Expected factors against a 1920 request: 4000x3000 gives 2 (2000x1500), 1000x800 already
        // fits and gives 1, and 8000x8000 gives 4 (2000x2000), so a sampled side can still exceed
        // the request.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        assertEquals(2, WallpaperDecoder.calculateInSampleSize(o, 1920, 1920));
        o.outWidth = 1000;
        o.outHeight = 800;
        assertEquals(1, WallpaperDecoder.calculateInSampleSize(o, 1920, 1920));
        o.outWidth = 8000;
        o.outHeight = 8000;
        assertEquals(4, WallpaperDecoder.calculateInSampleSize(o, 1920, 1920));

        // A 1600x1200 image decoded for 400x400 comes back at exactly 400x300: the aspect ratio is
        // kept and the longer side matches the request.
        Bitmap b = WallpaperDecoder.decodeFromContent(app, Uri.fromFile(image(app, 1600, 1200)), 400, 400);
        assertEquals(400, b.getWidth());
        assertEquals(300, b.getHeight());
    }
}
