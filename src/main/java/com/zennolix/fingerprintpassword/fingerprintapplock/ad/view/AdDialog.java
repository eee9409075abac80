/*
 * Shows an ad in a transparent, untitled dialog that neither the back key nor an outside touch can
 * close, and whose close button works only three seconds after it is shown. onCreate inflates the
 * layout, wires the close button and the dialog's own dismiss listener, then binds an ad listener
 * through the AdManager singleton. show records the open time that onClick measures against. Every
 * dismissal runs onDismiss, which releases the ad view. showSuccess swaps the loading dots for a
 * check mark and needs onCreate to have run first, since that is where those views are found.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdListenerAdapter;
import com.zennolix.fingerprintpassword.fingerprintapplock.ad.AdManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.view.DotLoadingView;

/**
 * Ad dialog
 */

public class AdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private TextView titleView;
    private NativeAdView adView;
    private DotLoadingView loadingView;
    private ImageView checkMark;
    /**
     * Set in show after the dialog is visible, so the 3000 ms countdown in onClick starts when the
     * user can see the dialog, not when it is constructed.
     */
    private long openTime;
    private AdManager adManager;

    public AdDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.ad_dialog_layout);

        findViewById(R.id.shareDialog_close).setOnClickListener(this);
        titleView = findViewById(R.id.ad_dialog_title);
        adView = findViewById(R.id.adView);
        loadingView = findViewById(R.id.loading_dotloadingview);
        checkMark = findViewById(R.id.check_mark);
        // Registering the dialog as its own dismiss listener routes every way of closing it
        // through releaseAd.
        setOnDismissListener(this);
        loadAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareDialog_close:
                // The dialog can only be closed after it has been shown for 3 seconds
                if ((System.currentTimeMillis() - openTime) < 3000) {
                    return;
                }
                dismiss();
                break;
        }
    }

    public void releaseAd() {
        // adView is nulled after release, so a second call, such as a manual call followed by the
        // dismiss callback, does nothing.
        if (adView != null) {
            adManager.removeAd("YOUR_PLACEMENT_ID");
            adView.release();
            adView = null;
        }
    }

    private void loadAd() {
        adManager = AdManager.getInstance();
        // The listener is bound under the same placement id string that releaseAd removes, so the
        // two strings must stay identical.
        AdManager.getInstance().bindListener("YOUR_PLACEMENT_ID", new AdListenerAdapter() {
        });
    }

    @Override
    public void show() {
        super.show();
        openTime = System.currentTimeMillis();
    }

    public void showSuccess() {
        titleView.setText("Apply successfully");
        loadingView.setVisibility(View.INVISIBLE);
        checkMark.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.i("AdDialog", "onDismiss");
        releaseAd();
    }
}
