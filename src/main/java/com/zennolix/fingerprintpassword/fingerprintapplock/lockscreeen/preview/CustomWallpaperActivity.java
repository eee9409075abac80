/*
 * Lets the user pick an image and shows it zoomable over a lock screen preview with a clock and
 * three wave gauges for memory, storage and battery. onCreate() builds the views and gauges, loads
 * the current wallpaper as background and opens the system picker. onActivityResult() then decodes
 * the chosen image off the main thread into the PhotoView. Apply writes the PhotoView's drawing
 * cache as JPEG to getCroppedFile() and stores index 50000, which LockScreenWindow.loadWallpaper()
 * turns back into that file's path. onResume() starts the wave animators and onDestroy() cancels
 * them.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.ProcessCleaner;
import com.zennolix.fingerprintpassword.fingerprintapplock.clean.StorageInfo;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.LockScreenClock;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gelitenight.waveview.library.WaveView;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;

public class CustomWallpaperActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private View contentView;
    private PhotoView photoView;

    private WaveView memoryWave;
    private WaveView storageWave;
    private WaveView batteryWave;

    private TextView memoryPercentText;
    private TextView storagePercentText;
    private TextView batteryPercentText;

    /**
     * Becomes true only after a picked image has been decoded; Apply does nothing until then.
     */
    private boolean hasImage = false;

    private LockScreenClock clockView;

    private ImageView chargingIcon;
    private AlphaAnimation blinkAnimation;

    private ProcessCleaner processCleaner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every version except API 26 exactly.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }

        setContentView(R.layout.activity_custom_wallpaper);
        initViews();
        initBlinkAnimation();
        updateWaterLevels();

        loadWallpaperBackground();
        pickImage();
    }

    private void initViews() {
        contentView = findViewById(R.id.fl_content);
        photoView = findViewById(R.id.imageViewTouch);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_re_selected).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);

        clockView = findViewById(R.id.clockView);

        memoryWave = findViewById(R.id.waveView);
        storageWave = findViewById(R.id.waveView2);
        batteryWave = findViewById(R.id.waveView3);
        memoryPercentText = findViewById(R.id.tv_percent);
        storagePercentText = findViewById(R.id.tv_percent2);
        batteryPercentText = findViewById(R.id.tv_percent3);
        chargingIcon = findViewById(R.id.iv_charging);

        // All three gauges get the same look; their levels are set later in updateWaterLevels().
        configureWaveView(memoryWave);
        configureWaveView(storageWave);
        configureWaveView(batteryWave);
    }

    /**
     * WaveView配置
     */
    private void configureWaveView(WaveView waveView) {
        waveView.a(DisplayUtils.dpToPx(this, 0.4f), Color.WHITE);
        waveView.setCircleMargin(DisplayUtils.dpToPx(this, 2.0f));
        // The gauges are drawn as circles with the wave shown, and the 0.03 ratio keeps the wave
        // amplitude small.
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setShowWave(true);
        waveView.a(false);
        waveView.setAmplitudeRatio(0.03f);//设置振幅
    }

    //电池充电时的动画效果
    private void initBlinkAnimation() {
        // Fades the charging icon from fully visible to invisible over 1.3 s and back, repeating
        // forever; onBatteryChanged() starts and clears it.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(1300);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    //更新水球波纹的展示
    private void updateWaterLevels() {
        processCleaner = new ProcessCleaner(this);

        //设置内外存状态flag
        StorageInfo storageInfo = processCleaner.getStorageInfo();
        if(storageInfo != null) {
            long totalSize = storageInfo.totalBytes;
            long freeSize = storageInfo.availableBytes;
            // The storage level is the used share of the total; e.g. 64 GB total with 16 GB free
            // gives 0.75 and the text 75.
            float percentWaterLevel = ((totalSize - freeSize) * 1.0f / totalSize);
            storageWave.setWaterLevelRatio(percentWaterLevel);
            storagePercentText.setText((int) (percentWaterLevel * 100) + "");
        }

        int totalMemory = processCleaner.getTotalMemoryMb();//总内存
        int usedMemory = totalMemory - processCleaner.getAvailableMemoryMb();//已用内存
        // While the last clean is not expired, LockApplication.usedMemoryAfterClean takes the place of used
        // memory. E.g. 1536 out of 3072 MB gives 0.5.
        int shownUsedMemory = LockApplication.isCleanExpired() ? usedMemory : LockApplication.usedMemoryAfterClean;

        float percentWaterLevel = shownUsedMemory * 1.0f / totalMemory;
        memoryWave.setWaterLevelRatio(percentWaterLevel);
        // The percentage text is truncated, not rounded; e.g. a level of 0.499 shows 49.
        memoryPercentText.setText((int)(percentWaterLevel * 100) + "");

        //读取电池状态广播
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        onBatteryChanged(intent);
    }

    //实现电池电量动画展示--百分比和正在充电的状态
    public void onBatteryChanged(Intent intent) {
        // A null intent, e.g. when no sticky broadcast exists, leaves the battery gauge unchanged.
        if (intent == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // The level is read as a percentage out of 100 and defaults to 0; e.g. 42 gives a
            // water level of 0.42.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            batteryWave.setWaterLevelRatio(batteryLevel * 1.0f / 100);
            batteryPercentText.setText(batteryLevel + "");
        }

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only BATTERY_STATUS_CHARGING counts; full, discharging or a missing status (-1) all hide
        // the icon.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        if (charging) {
            // Checking for INVISIBLE keeps a running blink from being restarted by repeated
            // charging updates.
            if (chargingIcon.getVisibility() == View.INVISIBLE) {
                chargingIcon.setVisibility(View.VISIBLE);
                chargingIcon.startAnimation(blinkAnimation);
            }
        } else {
            chargingIcon.setVisibility(View.INVISIBLE);
            chargingIcon.clearAnimation();
        }

    }

    private void startWaveAnimator(WaveView waveView) {
        // The current animator is kept in the view's tag. A later onResume() can then cancel the
        // previous animator before starting a new one, and onDestroy() can find it.
        Object waveAnimatorTag = waveView.getTag();

        if(waveAnimatorTag != null && (waveAnimatorTag instanceof ObjectAnimator)) {
            ((ObjectAnimator) waveAnimatorTag).cancel();
        }

        // Shifts the wave from 0 to 1 every 2 s and repeats it without end.
        ObjectAnimator waveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0.0f, 1.0f);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(2000);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.start();

        waveView.setTag(waveAnimator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only for a successful result with data, the request code used by pickImage() and
        // a non-null URI. A cancelled pick leaves the activity open with whatever it already
        // showed.
        if(resultCode == RESULT_OK && data != null) {
            if (requestCode == 2017 && data.getData() != null) {
                try {
                    loadImageFromUri(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses the same path rule as LockScreenWindow.loadWallpaper(), so the preview starts with the
     * current wallpaper; contentView becomes visible only when a bitmap arrives.
     */
    public void loadWallpaperBackground() {
        int wallpaperIndex = PreferencesUtil.getLockScreenWallpaperIndex(this);
        String path;
        if (wallpaperIndex == 50000) {
            path = "file://" + getCroppedFile(this).getAbsolutePath();
        } else {
            path = "file:///android_asset/wallpapers/wallpaper_" + wallpaperIndex + ".webp";
        }

        // Caching is skipped here too, because the crop file name never changes and a cached copy
        // could be an older crop.
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(path)
                .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    if(bitmap == null) {
                        return;
                    }
                    contentView.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        contentView.setBackground(new BitmapDrawable(getResources(), bitmap));
                    } else {
                        contentView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            });
    }

    private void loadImageFromUri(final Uri uri) {
        new ParallelAsyncTask<Uri, Void, Bitmap>() {
            @Override
             protected Bitmap runInBackground(Uri... uris) {
                // Decodes within a square bound taken from WallpaperDecoder. If the first decode
                // returns null, it requests garbage collection and tries exactly once more.
                int size = WallpaperDecoder.getMaxDecodeSize(getApplicationContext());
                Bitmap bmp = WallpaperDecoder.decodeFromContent(getApplicationContext(), uris[0], size, size);
                if (bmp == null) {
                    System.gc();
                    bmp = WallpaperDecoder.decodeFromContent(getApplicationContext(), uris[0], size, size);
                }
                return bmp;
             }

             @Override
             protected void onPostExecute(Bitmap bitmap) {
                 // A failed decode closes the activity instead of leaving an empty preview.
                 if (bitmap == null) {
                     finish();
                 }else {
                     hasImage = true;
                     contentView.setVisibility(View.VISIBLE);
                     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                         // The old wallpaper background is cleared, so only the picked image is
                         // seen behind the preview widgets.
                         contentView.setBackground(null);
                     } else {
                         contentView.setBackgroundDrawable(null);
                     }

                     // The drawing cache is enabled here so that saveCroppedImage() can later read
                     // exactly what the PhotoView shows, zoom and pan included. CENTER_CROP fills
                     // the view at first.
                     photoView.setDrawingCacheEnabled(true);
                     photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                     photoView.setImageBitmap(bitmap);
                 }
             }

         }.executeInParallel(uri);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Animators start on each resume; startWaveAnimator() cancels any earlier one first.
        startWaveAnimator(memoryWave);
        startWaveAnimator(storageWave);
        startWaveAnimator(batteryWave);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(clockView != null) {
            clockView.stop();
            clockView = null;
        }
        cancelWaveAnimators();
    }

    private void cancelWaveAnimators() {
        // Returns early if any gauge is null. This also makes a second call a no-op, because the
        // end of this method nulls all three.
        if(memoryWave == null || storageWave == null || batteryWave == null) {
            return;
        }
        Object waveAnimatorTag = memoryWave.getTag();
        if(waveAnimatorTag != null && (waveAnimatorTag instanceof ObjectAnimator)) {
            ((ObjectAnimator) waveAnimatorTag).cancel();
        }
        waveAnimatorTag = storageWave.getTag();
        if(waveAnimatorTag != null && (waveAnimatorTag instanceof ObjectAnimator)) {
            ((ObjectAnimator) waveAnimatorTag).cancel();
        }
        waveAnimatorTag = batteryWave.getTag();
        if(waveAnimatorTag != null && (waveAnimatorTag instanceof ObjectAnimator)) {
            ((ObjectAnimator) waveAnimatorTag).cancel();
        }
        memoryWave.setTag(null);
        memoryWave = null;
        storageWave.setTag(null);
        storageWave = null;
        batteryWave.setTag(null);
        batteryWave = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_apply:
                // Apply is ignored until an image has been decoded. Otherwise the save starts in
                // the background, index 50000 makes the lock screen load the crop file, and the
                // activity closes.
                if (hasImage) {
                    saveCroppedImage();
                    PreferencesUtil.setLockScreenWallpaperIndex(this, 50000);
                    finish();
                }
                break;
            case R.id.tv_re_selected:
                pickImage();
                break;
        }
    }

    private void saveCroppedImage() {
        // The drawing cache holds the PhotoView's current pixels, the visible crop at the view's
        // size, not the full decoded image.
        photoView.buildDrawingCache();
        Bitmap bmp = photoView.getDrawingCache();
        if (bmp != null) {
            new ParallelAsyncTask<Bitmap, Void, Void>() {
                @Override
                protected Void runInBackground(Bitmap... bitmaps) {
                    Bitmap bmp = bitmaps[0];
                    // A recycled bitmap can no longer be compressed, so the save is skipped.
                    if (bmp == null || bmp.isRecycled()) {
                        return null;
                    }

                    File croppedFile = getCroppedFile(CustomWallpaperActivity.this);
                    if (croppedFile == null) {
                        return null;
                    }
                    try {
                        // An existing file is overwritten by the stream; JPEG at quality 100 keeps
                        // the crop as sharp as the format allows.
                        if(!croppedFile.exists()) {
                            croppedFile.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(croppedFile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeInParallel(bmp);
        }
    }

    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 2017 must match the check in onActivityResult(). If no app can handle
            // the picker intent, the exception is printed and the activity closes.
            startActivityForResult(intent, 2017);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public static File getCroppedFile(Context context) {
        // Prefers app-specific external storage and falls back to internal files when it is
        // unavailable. The lock screen and this activity share this one fixed file name, so each
        // save replaces the previous crop.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }

        if(!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        Log.i("externalFilesDir", ": " + externalFilesDir.getAbsolutePath());
        return new File(externalFilesDir, "Croped");
    }
}
