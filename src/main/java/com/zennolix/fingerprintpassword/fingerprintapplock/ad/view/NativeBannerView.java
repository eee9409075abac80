/*
 * Banner-style ad view that inflates ad_banner_layout into itself in the constructor, then looks
 * up its icon, text, ad-choices and loading views once XML inflation has finished.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.wang.avi.AVLoadingIndicatorView;

public class NativeBannerView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private TextView actionView;
    private FrameLayout choicesContainer;
    private AVLoadingIndicatorView loadingView;

    public NativeBannerView(Context context) {
        this(context, null);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Android calls onFinishInflate only when a LayoutInflater builds this view from XML. A
        // NativeBannerView created with new in code therefore keeps all these fields null.
        iconView = findViewById(R.id.iv_ad_icon);
        titleView = findViewById(R.id.tv_ad_title);
        detailView = findViewById(R.id.tv_ad_detail);
        actionView = findViewById(R.id.tv_ad_action);
        choicesContainer = findViewById(R.id.ad_choices_container);
        loadingView = findViewById(R.id.ad_loading_view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
