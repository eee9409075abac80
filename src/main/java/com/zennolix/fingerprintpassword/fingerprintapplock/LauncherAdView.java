/*
 * Shows a native ad as a self-contained view. Each constructor inflates a layout looked up by
 * name, hides the view and starts loading an ad at once. MngntApp's config decides whether the
 * AdMob channel is enabled, which unit id it uses and the ad priority. The view is its own
 * listener: a load makes it visible and, for the GAD channel, rebuilds the hierarchy so the
 * inflated content sits inside a UnifiedNativeAdView. A click hides the view and reloads, and a
 * failure hides it.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobNativeAdMatrix;
import com.admatrix.channel.admob.AdMobNativeOptions;
import com.admatrix.nativead.GenericNativeAd;
import com.admatrix.nativead.MatrixNativeAd;
import com.admatrix.nativead.MatrixNativeAdListener;
import com.renlero.welcome.ILoadConfigRepo;
import com.renlero.welcome.MngntApp;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LauncherAdView extends LinearLayout implements MatrixNativeAdListener {
    /**
     * Built once in loadAd and reused by onAdClicked to reload.
     */
    private MatrixNativeAd matrixNativeAd;

    private LinearLayout mLayoutContentAd;
    private LinearLayout mNativeAdChoiceView;
    private ImageView mAdIcon;
    private TextView mNativeTitle;
    private Button mNativeCTA;
    private LinearLayout mLayoutMediaview;
    private TextView mNativeBody;
    private LinearLayout mLayoutRootAd;

    /**
     * Used to size the media area at 16:9 of the screen width with integer division; for 1080 px,
     * 1080 / 16 = 67 and 67 * 9 = 603 px.
     */
    private int mScreenWidth;

    public LauncherAdView(Context context) {
        super(context);
        initView();
    }

    public LauncherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LauncherAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // If this fails, the error is only logged and mScreenWidth stays 0, which makes the
            // media area 0 px tall.
            mScreenWidth = metrics.widthPixels;
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return;
            }
        }

        try {
            // The layout and ids are found by name through getIdentifier, which yields 0 when no
            // resource has that name. Any failure in this block is caught and logged, leaving the
            // view without its ad content.
            inflate(getContext(), getResources().getIdentifier("nt_launcher_ad_view", "layout", getContext().getPackageName()), this);

            //findview
            mAdIcon = findViewById(getId("native_ad_icon"));
            mNativeTitle = findViewById(getId("native_ad_title"));
            mNativeCTA = findViewById(getId("native_cta"));
            mNativeAdChoiceView = findViewById(getId("native_adchoice_view"));
            mLayoutContentAd = findViewById(getId("layout_content_ad"));
            mLayoutMediaview = findViewById(getId("native_layout_media"));
            mLayoutRootAd = findViewById(getId("root_ad_view"));

            // initial layout media
            mLayoutMediaview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mScreenWidth / 16 * 9));
            mLayoutMediaview.requestLayout();

            // preventing missing id native body
            try {
                // mNativeBody may stay null, so onAdLoaded checks it before use.
                mNativeBody = findViewById(getId("native_ad_body"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            //set default background, visibility
            setBackgroundColor(Color.WHITE);
            // INVISIBLE rather than GONE keeps the view's space in the layout while no ad is
            // shown.
            setVisibility(INVISIBLE);

            //call load ads
            loadAd();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the AdMob options and the AdMatrix native ad from the app config, with this view as
     * listener, and starts the first load.
     */
    private void loadAd() {
        ILoadConfigRepo config = MngntApp.get().getConfig();
        // config AdMob native
        AdMobNativeOptions homeNativeOptions = new AdMobNativeOptions.Builder()
                .setEnabled(config.isLiveAMNTHomeVideo())
                .setAdUnitId(config.getAMNTHomeVideo())
                .build();

        // config AdMatrix native
        MatrixNativeAd.Builder homeBuilder = new MatrixNativeAd.Builder(getContext())
                .setAdPriority(MngntApp.get().getConfig().getAdPriority())
                .setListener(this);
        homeBuilder.setAdMobOptions(homeNativeOptions);

        // load ad
        matrixNativeAd = homeBuilder.build();
        matrixNativeAd.load();
    }

    /**
     * Resolves an id name in this app's package, or returns 0 when no such id exists.
     */
    private int getId(String id) {
        return getResources().getIdentifier(id, "id", getContext().getPackageName());
    }

    @Override
    public void onAdImpression(GenericNativeAd ad) {
    }

    /**
     * Hiding first keeps the old ad out of sight until onAdLoaded shows the reloaded one.
     */
    @Override
    public void onAdClicked(GenericNativeAd ad) {
        // user click ad -> hide content -> load & show after load okie
        try {
            setVisibility(INVISIBLE);
            matrixNativeAd.reload();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(GenericNativeAd ad) {
        // show ad
        try {
            setVisibility(VISIBLE);
            // Only the GAD channel is rendered; for any other channel the view is made visible
            // with its contents unchanged.
            switch (ad.getChannel()) {
                case GAD:
                    // All three containers are cleared so a reload does not stack a second media
                    // view or a second UnifiedNativeAdView on top of the first.
                    mNativeAdChoiceView.removeAllViews();
                    mLayoutMediaview.removeAllViews();
                    mLayoutRootAd.removeAllViews();

                    // An ad from the GAD channel is cast to AdMobNativeAdMatrix to reach its
                    // UnifiedNativeAd.
                    UnifiedNativeAd nativeAd = ((AdMobNativeAdMatrix) ad).getNativeAd();

                    // add title, call to action
                    mNativeTitle.setText(nativeAd.getHeadline());
                    mNativeCTA.setText(nativeAd.getCallToAction());
                    if (mNativeBody != null) {
                        mNativeBody.setText(nativeAd.getBody());
                    }

                    // add unified view group
                    UnifiedNativeAdView nativeAdView = new UnifiedNativeAdView(getContext());
                    nativeAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // add icon
                    NativeAd.Image icon = nativeAd.getIcon();
                    // Without a usable icon, the previous drawable stays in mAdIcon.
                    if (icon != null && icon.getDrawable() != null) {
                        mAdIcon.setImageDrawable(icon.getDrawable());
                    }

                    // add mediaview ad
                    MediaView mediaView = new MediaView(getContext());
                    mLayoutMediaview.addView(mediaView, new
                            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    //register id view
                    nativeAdView.setHeadlineView(mNativeTitle);
                    nativeAdView.setCallToActionView(mNativeCTA);
                    nativeAdView.setIconView(mAdIcon);
                    // The same inflated views are registered with the new ad view each time an ad
                    // loads.
                    nativeAdView.setMediaView(mediaView);

                    // add data ad to view
                    nativeAdView.setNativeAd(nativeAd);

                    // remove content
                    ViewGroup parentContent = (ViewGroup) mLayoutContentAd.getParent();
                    // A view can have only one parent. On the first load this detaches the content
                    // from the inflated layout, and on a reload from the previous
                    // UnifiedNativeAdView; without it, the addView below would throw.
                    if (parentContent != null) parentContent.removeView(mLayoutContentAd);

                    // add content view group
                    nativeAdView.addView(mLayoutContentAd);

                    // add content ad
                    mLayoutRootAd.addView(nativeAdView);
                    break;
            }
        } catch (Exception ex) {
            // Any failure while building hides the view again.
            ex.printStackTrace();
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int errorCode) {
        // A failed load only hides the view and logs; no retry happens here.
        setVisibility(INVISIBLE);
        Log.i("LaunchgerAdView", "String: " + message + " i " + errorCode);
    }

}
