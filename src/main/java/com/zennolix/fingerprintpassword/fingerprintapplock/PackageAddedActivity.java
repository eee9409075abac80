/*
 * Asks the user whether to lock the package named in the intent extra "intent_extra_package",
 * showing its icon and label. OK adds the package to the locked set from PreferencesUtil,
 * broadcasts the whole set under "intent_sync_locked_apps" and then saves it; No just closes.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.HashSet;

public class PackageAddedActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iconView;
    private TextView noticeView;
    private View noButton, okButton;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every version except Android O itself.
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_package_added);
        initViews();
        loadAppInfo();
    }

    public void initViews() {
        iconView = findViewById(R.id.iv_app_icon);
        noticeView = findViewById(R.id.tv_notice);
        noButton = findViewById(R.id.tv_no);
        okButton = findViewById(R.id.tv_ok);
        noButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void loadAppInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("intent_extra_package");
            // An empty or missing extra closes the screen, and return skips the lookup.
            if (TextUtils.isEmpty(packageName)) {
                finish();
                return;
            }
        }

        PackageManager pm = getPackageManager();
        // A package that cannot be found, such as one removed again, throws here; the error is
        // printed and the default icon and text stay.
        try {
            iconView.setImageDrawable(pm.getApplicationIcon(packageName));

            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            noticeView.setText((String) pm.getApplicationLabel(info) + " " + getResources().getString(R.string.app_added_notice));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                finish();
                break;
            case R.id.tv_ok:
                HashSet<String> lockedApps = PreferencesUtil.getLockedApps(getApplicationContext());
                // The set ignores duplicates, so a package already locked leaves it unchanged.
                lockedApps.add(packageName);
                // sync
                Intent syncIntent = new Intent("intent_sync_locked_apps");
                // The whole HashSet goes into the broadcast as a Serializable extra, before the
                // same set is saved.
                syncIntent.putExtra("intent_sync_locked_apps_key", lockedApps);
                sendBroadcast(syncIntent);
                // save
                PreferencesUtil.setLockedApps(getApplicationContext(), lockedApps);
                finish();
                break;
        }
    }

}
