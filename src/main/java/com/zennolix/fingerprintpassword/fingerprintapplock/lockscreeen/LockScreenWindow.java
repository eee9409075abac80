/*
 * Shows the lock screen as a full-screen overlay added straight to the WindowManager. The overlay
 * holds a three-page pager (password panel, main panel, wallpaper picker) over the saved
 * wallpaper. The constructor does all setup: it registers a battery receiver, builds the window
 * parameters, inflates the pager on the main page and starts the wallpaper load. show() adds the
 * window and, when fingerprint is available and enabled, starts FakeFPLockScreenActivity, whose
 * success callback hides the window. hide() always runs release() first, so a hidden instance has
 * lost its receiver and panel references and is marked destroyed.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FakeFPLockScreenActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.fingerprint.FingerprintAuthHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview.CustomWallpaperActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.CustomViewPager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LockScreenWindow implements View.OnClickListener, FingerprintAuthHelper.AuthListener {

    private Context context;

    private WindowManager windowManager;
    private FrameLayout rootView;
    private WindowManager.LayoutParams layoutParams;

    private boolean hasPassword;//是否有设置过密码

    private CustomViewPager viewPager;
    private LockPagerAdapter pagerAdapter;

    private BatteryReceiver receiver;

    // lock main panel
    private LockScreenPanel mainPage;
    // lock password panel
    private PasswordPanel passwordPage;
    // wallpaper picker panel page
    private WallpaperPicker wallpaperPage;


    /**
     * Set by release() and never cleared; onSucceeded() reads it so that a fingerprint success
     * arriving after hide() does nothing.
     */
    private boolean destroyed;
    /**
     * Non-null only from startIndicatorAnimation() until the first page change or release(), which
     * both clear its animation and drop the reference.
     */
    private View indicatorView;//指针动画效果view

    public LockScreenWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initialize();
    }

    /**
     * Order matters here. The layout parameters must exist before show() uses them, and
     * inflateView() must run before loadWallpaper() because the Glide callback sets the background
     * on rootView. The null check keeps existing parameters if initialize() runs again.
     */
    public void initialize() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.setPriority(999);
        receiver = new BatteryReceiver();
        // Registered once here and unregistered only in release(); each battery broadcast is
        // passed on to the main panel once that panel exists.
        context.registerReceiver(receiver, filter);

        if (layoutParams == null) {
            createLayoutParams();
        }
        inflateView();

        loadWallpaper();
    }

    private void inflateView() {
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_win_lockscreen, null);

        // From API 25 the navigation bar is hidden with sticky immersive mode. On API 16 to 24 the
        // content is only laid out behind the system bars, which stay visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        viewPager = rootView.findViewById(R.id.viewPaper);

        // Read once per inflation; the same value goes to the adapter and decides whether page 0
        // shows a password panel or simply unlocks.
        hasPassword = PreferencesUtil.isLockScreenPasswordEnabled(context);

        // Pages: password, main lock panel, wallpaper picker; start on the main panel
        pagerAdapter = new LockPagerAdapter(hasPassword);
        viewPager.setAdapter(pagerAdapter);
        // Index 1 is the main panel, so the password page lies one swipe to the left and the
        // wallpaper picker one swipe to the right.
        viewPager.setCurrentItem(1);
        // The adapter is also the page listener, because it reacts to page 0 without a password
        // and to the wallpaper page.
        viewPager.addOnPageChangeListener(pagerAdapter);
    }

    public void loadWallpaper() {
        int wallpaperIndex = PreferencesUtil.getLockScreenWallpaperIndex(context);
        String path;
        if (wallpaperIndex == 50000) {
            path = "file://" + CustomWallpaperActivity.getCroppedFile(context).getAbsolutePath();
        } else {
            path = "file:///android_asset/wallpapers/wallpaper_" + wallpaperIndex + ".webp";
        }

        // Memory and disk caches are skipped because the cropped file always has the same name, so
        // a cached copy could show an older crop. The Integer.MIN_VALUE target size asks Glide for
        // the original size.
        com.bumptech.glide.Glide.with(context)
            .asBitmap()
            .load(path)
            .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // A null bitmap leaves the current background unchanged.
                    if(bitmap == null) {
                        return;
                    }
                    // setBackground exists only from API 16; older versions use
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rootView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                    } else {
                        rootView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }
                }
            });
    }


    /**
     * Called from onScreenResume() only while the wallpaper-indicator preference is unset, so the
     * hint returns on every resume until the user reaches the wallpaper page.
     */
    private void startIndicatorAnimation() {
        indicatorView = rootView.findViewById(R.id.iv_indicator);
        //设置柔和动画效果
        int offset = DisplayUtils.dpToPxInt(context, 8.0f);
        int leadOffset = DisplayUtils.dpToPxInt(context, 12.0f);

        // Slides the indicator horizontally from 12 dp left to 8 dp right of its place. That is a
        // 20 dp travel every 550 ms, reversing forever until clearAnimation().
        TranslateAnimation trans = new TranslateAnimation(-leadOffset, offset, 0, 0);
        trans.setDuration(550);
        trans.setRepeatCount(Animation.INFINITE);
        trans.setRepeatMode(Animation.REVERSE);
        trans.setInterpolator(new LinearInterpolator());
        indicatorView.startAnimation(trans);
    }

    /**
     * Create LayoutParams of Lock Screen window
     */
    private void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Both branches let the window fill the whole screen, ignore screen limits and keep the
        // screen lockable. On API 19 and later the status and navigation bars are made
        // translucent; earlier versions set FLAG_LAYOUT_INSET_DECOR instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        Log.i("LockScreenWindow", "WindowParams.flags: " + layoutParams.flags);

        // A translucent pixel format lets transparent parts of the layout show through, and
        // windowAnimations 0 gives no window animation resource.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
    }

    public void show() {
        try {
            // The attached check prevents a second addView of the same view. Any exception inside
            // the block is printed, and the lock screen then stays not shown.
            if (rootView != null && !ViewCompat.isAttachedToWindow(rootView)) {
                windowManager.addView(rootView, layoutParams);
                // The fingerprint activity starts only after the window was added, and only when
                // the hardware is available and fingerprint unlock is enabled; success returns
                // through onSucceeded().
                if(FingerprintAuthHelper.getInstance(context).isAvailable() && PreferencesUtil.isFingerprintEnabled(context)) {
                    FakeFPLockScreenActivity.start(context, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hide() {
        // release() runs even when the view is not attached, so hide() on a window that was never
        // shown still unregisters the receiver and marks it destroyed.
        release();
        if (rootView != null && ViewCompat.isAttachedToWindow(rootView)) {
            try {
                windowManager.removeView(rootView);
                // Uses the same condition as show(), so the fingerprint activity is dismissed only
                // when it could have been started.
                if(FingerprintAuthHelper.getInstance(context).isAvailable() && PreferencesUtil.isFingerprintEnabled(context)) {
                    FakeFPLockScreenActivity.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPasswordPage() {
        // Without a password we just hide the lockscreen panel
        if (hasPassword) {
            viewPager.setCurrentItem(0);
        } else {
            hide();
        }
    }

    /**
     * Every step either checks for null or nulls its field, so a second call does nothing further
     * except clear Glide's memory again.
     */
    public void release() {
        destroyed = true;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        if (mainPage != null) {
            mainPage.onDestroy();
            mainPage = null;
        }
        if (passwordPage != null) {
            passwordPage.cancelGuideHide();
            passwordPage = null;
        }
        if (indicatorView != null) {
            indicatorView.clearAnimation();
            indicatorView = null;
        }
        com.bumptech.glide.Glide.get(context).clearMemory();
    }
    
    public boolean isDestroyed() {
        return destroyed;
    }


    /**
     * Pages of the lock screen window.
     */
    class LockPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Position maps to layout: 0 password, 1 main, 2 wallpaper. getCount() must stay equal to
         * this array's length.
         */
        int[] layoutIds = { R.layout.layout_win_lockscreen_password, R.layout.layout_win_lockscreen_main, R.layout.layout_win_lockscreen_wallpaper };

        private boolean hasPassword;

        public LockPagerAdapter(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page also creates its panel object and stores it in the outer field. release(),
            // the battery receiver and onPageSelected() therefore reach whichever panel was
            // created last.
            View view = LayoutInflater.from(context).inflate(layoutIds[position], container, false);
            if (position == 0) {
                passwordPage = new PasswordPanel(LockScreenWindow.this, view, context, hasPassword);
            } else if (position == 1) {
                mainPage = new LockScreenPanel(LockScreenWindow.this,view, context, hasPassword);
            } else {
                wallpaperPage = new WallpaperPicker(LockScreenWindow.this, view, context);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the panel field keeps its object until the page is created
            // again or release() runs.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to the password page when no password is set unlocks at once, the same as
            // showPasswordPage().
            if (position == 0 && !hasPassword) {
                hide();
            }

            // Any page change while the indicator runs stops and hides it. Only reaching the
            // wallpaper page also stores the preference, so leaving for page 0 shows the hint
            // again on the next resume.
            if (indicatorView != null) {
                // Remember that the wallpaper page has been reached, so the indicator is not shown again
                if (position == 2) {
                    indicatorView.clearAnimation();
                    indicatorView.setVisibility(View.INVISIBLE);
                    PreferencesUtil.setLockScreenWallpaperIndicatorShown(context, true);
                    indicatorView = null;
                } else {
                    indicatorView.clearAnimation();
                    indicatorView.setVisibility(View.INVISIBLE);
                    indicatorView = null;
                }
            } else {
                // Load the wallpapers when the page is shown
                if (position == 2) {
                    // The grid is filled on this branch only, that is when no indicator was
                    // pending at the time page 2 was selected.
                    wallpaperPage.initGrid();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is handled, and it returns the pager to the main panel; other views
        // passed here are ignored.
        switch (view.getId()) {
            // Back key
            case R.id.iv_back:
                if (pagerAdapter != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Battery updates that arrive before the main page exists, or after release(), are
            // dropped.
            if (mainPage != null) {
                mainPage.onBatteryChanged(intent);
            }
        }
    }

    @Override
    public void onSucceeded() {
        // Skipped after release(), so a success that arrives once the window is already hidden
        // does nothing.
        if(!destroyed) {
            hide();
        }
    }

    @Override
    public void onFailed() {
    }

    /**
     * Refreshes the main panel, restarts the wallpaper hint if it has not been seen yet, and
     * starts the fingerprint activity again under the same condition as show().
     */
    public void onScreenResume() {
        if (mainPage != null) {
            mainPage.onResume();
        }
        if (!PreferencesUtil.isLockScreenWallpaperIndicatorShown(context)) {
            startIndicatorAnimation();
        }

        if(FingerprintAuthHelper.getInstance(context).isAvailable() && PreferencesUtil.isFingerprintEnabled(context)) {
            FakeFPLockScreenActivity.start(context, this);
        }
    }


}
