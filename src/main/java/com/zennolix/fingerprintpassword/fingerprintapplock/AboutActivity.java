/*
 * Shows the about screen with the version label and four tappable rows, and routes each click
 * through onClick to open the privacy page in a browser, show a rating dialog, send feedback or
 * run an update check. The update check fetches a remote descriptor through UpdateChecker and
 * compares its version code with the fixed local code in its callback. A newer code opens
 * UpdateDialog, and an equal or older one shows a toast. The version name and code come from
 * constants, not from the package.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import okhttp3.Call;

import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.RateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.dialog.UpdateDialog;
import com.zennolix.fingerprintpassword.fingerprintapplock.update.UpdateChecker;
import com.zennolix.fingerprintpassword.fingerprintapplock.update.UpdateModel;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;

import java.io.IOException;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_about);
        // initViews must run after setContentView because it looks up views by id in the inflated
        // layout.
        initViews();
    }


    @Override
    protected void initViews() {
        // The shared base setup runs before titleView is used on the next line.
        super.initViews();
        titleView.setText(R.string.about_us);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.ll_rate).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_version_name)).setText(getAppVersionName());
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; any id not listed falls to default and does
        // nothing.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_privacy:
                // If no installed app can handle the view intent, startActivity throws before the
                // event call, so a failed open is never recorded.
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/policy")));
                    com.a.a.b_2.a("About_privacy_police");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                break;

            case R.id.ll_rate:

                new RateDialog(this).show();
                com.a.a.b_2.a("About_Rate");
                break;

            case R.id.ll_feedback:

                EventLogger.sendFeedback(this);
                com.a.a.b_2.a("About_Feedback");
                break;


            case R.id.ll_update:

                    checkUpdate();
                    com.a.a.b_2.a("About_check_update");
                break;
            default:
                break;
        }
    }



    private void checkUpdate(){
        try{
            // The result is handled in the callback, so checkUpdate returns before any dialog or
            // toast appears.
            UpdateChecker checker = new UpdateChecker("https://updates.example/applock_update.json", new UpdateChecker.UpdateCallback() {
                @Override
                public void onSuccess(Call call, UpdateModel result) {
                    Log.i("checkUpdate", "onResponse");
                    // Skips UI work once the activity is finishing, because showing a dialog on a
                    // finishing activity can fail. A null result shows nothing at all.
                    if(!isFinishing()){
                        if(result != null){
                            if(!isFinishing()){
                                // With the local code 207, a remote code of 208 opens
                                // UpdateDialog, while 207 or lower shows the latest-version toast.
                                if(result != null && result.getVersionCode() > getAppVersionCode()){
                                    new UpdateDialog(AboutActivity.this).show();
                                }else{
                                    EventLogger.log("showToast-checkUpdate");
                                    ToastUtil.showToastRes(getApplicationContext(), R.string.latest_version);
                                }
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("checkUpdate", "onFailure");
                }
            },getApplicationContext());
            checker.checkForUpdate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getAppVersionName(){
        return "2.0.7";
    }

    /**
     * This is the baseline that the remote version code must exceed to offer an update.
     */
    private int getAppVersionCode(){
        return 207;
    }
}
