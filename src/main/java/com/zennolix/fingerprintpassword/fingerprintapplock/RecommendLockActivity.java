/*
 * Shows installed apps from a fixed package list as pre-checked choices and locks the checked ones
 * on a single button. loadRecommendedApps resolves each package in the background and hands the
 * installed ones to RecommendAdapter, which also handles row clicks. The button adds the checked
 * packages to the saved locked set, broadcasts it under "intent_sync_locked_apps" and opens
 * MainActivity. If none of the listed apps is installed, MainActivity opens at once. Back does
 * nothing, and every finish fades out.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zennolix.fingerprintpassword.fingerprintapplock.adapter.RecommendAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.bean.AppInfo;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.AppPackages;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.tracking.screen.ScreenTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class RecommendLockActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private RecommendAdapter appAdapter;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_recommend_lock);
        initViews();
        loadRecommendedApps();
        ScreenTracker.logScreen("RecommendLockActivity");
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findViewById(R.id.listview);
        appAdapter = new RecommendAdapter(this);
        listView.setAdapter(appAdapter);
        listView.setOnItemClickListener(appAdapter);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.tv_one_tap).setOnClickListener(this);
    }

    private void loadRecommendedApps() {
        new ParallelAsyncTask<Void, Void, List<AppInfo>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the background work, so the spinner
                // shows for the whole scan.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<AppInfo> runInBackground(Void... params) {
                List<AppInfo> list = new ArrayList<>();
                // Entries are separated by ";", so "a;b" gives two names, and the list keeps that
                // order.
                List<String> packages =  Arrays.asList(AppPackages.defaultAppPackages.split(";"));
                PackageManager pm = getPackageManager();
                for (String packageName : packages) {
                    try {
                        // getPackageInfo throws for a package that is not installed; the catch
                        // below drops that entry and moves to the next.
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.setPackageName(packageName);
                            appInfo.setLabel((String) pm.getApplicationLabel(packageInfo.applicationInfo));
                            appInfo.setIcon(pm.getApplicationIcon(packageName));
                            // Every recommended app starts checked, so the button locks all of
                            // them unless the user unchecks some.
                            appInfo.setChecked(true);
                            list.add(appInfo);
                        }
                    } catch (Exception e) {
                        // App not installed
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<AppInfo> list) {
                progressBar.setVisibility(View.GONE);
                appAdapter.setApps(list);
                // The background step never returns null, but an empty list means no recommended
                // app is installed, so the screen skips straight to MainActivity.
                if (list == null || list.size() == 0){
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    RecommendLockActivity.this.finish();
                }
            }
        }.executeInParallel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one_tap:
                // Locking runs in the background; MainActivity starts and this screen finishes
                // without waiting for it.
                addSelectedApps();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void addSelectedApps() {
        List<AppInfo> list = appAdapter.getApps();
        // Without any listed apps there is nothing to lock, so no task starts.
        if (list == null || list.size() == 0) {
            return;
        }

        new ParallelAsyncTask<List<AppInfo>, Void, Void>() {
            @Override
            protected Void runInBackground(List<AppInfo>... params) {
                // Uses the application instance as context rather than this activity, which
                // finishes right after the task starts.
                HashSet<String> lockedApps = PreferencesUtil.getLockedApps(LockApplication.getInstance());
                // params[0] is the list passed to executeInParallel.
                List<AppInfo> list = params[0];
                if (list != null && list.size() > 0) {
                    for (AppInfo appInfo : list) {
                        if (appInfo.isChecked()) {
                            lockedApps.add(appInfo.getPackageName());
                        }
                    }
                    // save
                    PreferencesUtil.setLockedApps(LockApplication.getInstance(), lockedApps);
                    // sync
                    Intent syncIntent = new Intent("intent_sync_locked_apps");
                    syncIntent.putExtra("intent_sync_locked_apps_key", lockedApps);
                    LockApplication.getInstance().sendBroadcast(syncIntent);
                }
                return null;
            }
        }.executeInParallel(list);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation and a fade-out for the closing screen.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
