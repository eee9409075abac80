/*
 * Shows the theme picker grid. initViews sizes the grid and gives it a ThemeAdapter, the stored
 * theme count is taken from that adapter, and a server sync then replaces the adapter's list on
 * the main thread. A RESULT_OK for request code 100 leads to a rating prompt, an ad dialog or a
 * toast. One Handler carries the sync update, the ad delay and the refresh on resume, and
 * onDestroy clears all its pending work.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.widget.GridView;

import com.zennolix.fingerprintpassword.fingerprintapplock.ad.view.AdDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.adapter.ThemeAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.RateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeStore;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ThemeActivity extends BaseActivity {

    private GridView gridView;
    private Handler handler = new Handler();
    private ThemeAdapter themeAdapter;
    private AdDialog adDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_theme);
        initViews();
        // The themes shown are seen: the lock window's theme button stops spinning for them.
        PreferencesUtil.setLastThemeCount(this, themeAdapter.getCount());
        loadThemes();
        com.a.a.b_2.a("ThemeActivity");
    }

    private void loadThemes() {
        // The adapter update is posted to handler, which was created on the main thread, so it
        // runs there whatever thread calls onSuccess.
        ThemeStore.syncFromServer(new ThemeStore.ThemeSyncCallback(){
            @Override
            public void onSuccess(final LinkedHashMap<String, Theme> themes) {
                Log.i("ThemeActivity","onAsyncSuccess");
                // A null or empty result leaves both the shown list and the stored count
                // unchanged.
                if (themes == null || themes.size() == 0) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Theme> list = new ArrayList<>();
                        list.addAll(themes.values());
                        themeAdapter.setThemes(list);
                        // The stored count follows the synced list, so newly synced themes count
                        // as seen once shown here.
                        PreferencesUtil.setLastThemeCount(ThemeActivity.this, list.size());
                    }
                });
            }

            @Override
            public void onError() {

            }
        },true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.theme);
        gridView = findViewById(R.id.gridView);
        setupGridView(gridView);
    }

    /**
     * Spacing scales 30 px from a 1080x1920 reference, so a 720x1280 screen gets 20 px gaps. Two
     * columns share the width left after three gaps, (720 - 60) / 2 = 330, and the height keeps
     * the 495:880 preview ratio, 880 * 330 / 495 = 586 after truncation.
     */
    private void setupGridView(GridView gridView) {
        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        float padding=30;
        int horizontalSpace = (int) (screenWidth * padding / 1080);
        int verticalSpace = (int) (screenHeight * padding / 1920);
        gridView.setHorizontalSpacing(horizontalSpace);
        gridView.setVerticalSpacing(verticalSpace);
        gridView.setPadding(horizontalSpace, verticalSpace, horizontalSpace, 0);
        ViewCompat.setImportantForAccessibility(gridView,ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

        int width = (int) ((screenWidth - horizontalSpace * 3) / 2f);
        int previewWidth=495;
        int previewHeight=880;
        int height = (int) (previewHeight * width / (previewWidth + 0f));
        themeAdapter = new ThemeAdapter(this, width, height);
        this.gridView.setAdapter(themeAdapter);
        this.gridView.setOnItemClickListener(themeAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK for request code 100 reacts; the rating dialog comes first, then an
            // ad dialog when the billing ad flag is off, otherwise a toast.
            if (requestCode == 100) {
                if (RateDialog.canShowRateDialog()) {//应用商店评分
                    new RateDialog(this).show();
                } else {
                    boolean billing = PreferencesUtil.isBillingAdEnabled(this);
                    if (!billing) {//展示广告
                        adDialog = new AdDialog(this);
                        adDialog.show();
                        // After 3.5 s the ad dialog moves to its success state unless the activity
                        // is finishing; onDestroy also removes this callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                adDialog.showSuccess();
                            }
                        }, 3500);
                    } else {//弹出提示
                        EventLogger.log("showToast-apply_theme");
                        ToastUtil.showToastRes(getApplicationContext(), R.string.apply_theme);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Removing all callbacks drops the pending sync update, ad delay and resume refresh, so
        // none of them runs on a destroyed activity; the ad dialog is released only if one was
        // created.
        handler.removeCallbacksAndMessages(null);
        if (adDialog != null) {
            adDialog.releaseAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid 350 ms after every resume, so adapter state changed while the screen
        // was away is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                themeAdapter.notifyDataSetChanged();
            }
        }, 350);
    }

}
