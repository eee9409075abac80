/*
 * Custom RelativeLayout that inflates one of eleven native ad layouts, picked by the layoutStyle
 * XML attribute, and caches the child views it finds there. The close badge starts as an ad
 * marker. enableCloseAfterDelay schedules a runnable on the view's handler that turns the badge
 * into a close icon carrying the caller's listener. resetCloseButton and release both cancel every
 * runnable still pending on that handler. onMeasure runs prepareMeasure before the normal
 * RelativeLayout measurement.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.wang.avi.AVLoadingIndicatorView;

public class NativeAdView extends RelativeLayout {
    private static final int[] layoutIds = {
            R.layout.ad_native_layout_normal,
            R.layout.ad_native_layout_two,
            R.layout.ad_native_layout_three,
            R.layout.ad_native_layout_four,
            R.layout.ad_native_layout_five,
            R.layout.ad_native_layout_six,
            R.layout.ad_native_layout_seven,
            R.layout.ad_native_layout_eight,
            R.layout.ad_native_layout_nine,
            R.layout.ad_native_layout_ten,
            R.layout.ad_native_layout_eleven,
    };

    /**
     * This is the table initViews inflates from. layoutStyle is a 1-based index into it, so an
     * attribute value outside 1 to 11 makes inflation throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] duLayoutIds = {
            R.layout.ad_du_native_layout_normal,
            R.layout.ad_du_native_layout_two,
            R.layout.ad_du_native_layout_three,
            R.layout.ad_du_native_layout_four,
            R.layout.ad_du_native_layout_five,
            R.layout.ad_du_native_layout_six,
            R.layout.ad_du_native_layout_seven,
            R.layout.ad_du_native_layout_eight,
            R.layout.ad_du_native_layout_nine,
            R.layout.ad_du_native_layout_ten,
            R.layout.ad_du_native_layout_eleven,
    };

    private int layoutStyle;
    /**
     * Created in the constructor without a Looper argument, so it posts to the constructing
     * thread's looper, normally the main thread, which is where the delayed view updates must run.
     */
    private Handler handler;
    private TextView titleView;
    private TextView detailView;
    private ImageView iconView;
    private TextView actionView;
    private ImageView mediaView;
    private View adTopView;
    private View bodyView;
    private View loadingTextView;
    private ImageView closeView;
    private ViewGroup choicesContainer;
    private RatingBar ratingBar;
    private AVLoadingIndicatorView loadingView;
    String[] loadingIndicatorNames = new String[]{
            "SquareSpinIndicator",
            "LineScalePulseOutRapidIndicator",
            "BallClipRotatePulseIndicator",
            "BallSpinFadeLoaderIndicator",
            "PacmanIndicator",
            "BallClipRotatePulseIndicator",
            "LineScalePartyIndicator",
    };

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdViewStyle);
        // A missing attribute gives 1, which selects the first layout in each table.
        layoutStyle = typedArray.getInt(R.styleable.AdViewStyle_layoutStyle, 1);
        typedArray.recycle();

        // Being clickable, this view consumes touches on the ad's empty areas instead of letting
        // them reach views behind it.
        setClickable(true);
        handler = new Handler();
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Passing true for attachToRoot makes the layout's views children of this view, so the
        // findViewById calls below search them; any id the chosen layout lacks leaves its field
        // null. Example: layoutStyle 3 inflates ad_du_native_layout_three.
        LayoutInflater.from(getContext()).inflate(duLayoutIds[layoutStyle - 1], this, true);
        adTopView = findViewById(R.id.ll_ad_top);
        bodyView = findViewById(R.id.fl_ad_body);
        closeView = findViewById(R.id.iv_ad_close);
        iconView = findViewById(R.id.iv_ad_icon);
        titleView = findViewById(R.id.tv_ad_title);
        detailView = findViewById(R.id.tv_ad_detail);
        mediaView = findViewById(R.id.alpha_ad_media_view);
        actionView = findViewById(R.id.tv_ad_action);
        choicesContainer = findViewById(R.id.ad_choices_container);
        ratingBar = findViewById(R.id.alpha_ad_rating);
        loadingView = findViewById(R.id.ad_loading_view);
        loadingTextView = findViewById(R.id.tv_loading);
    }


    public void resetCloseButton() {
        // Pending switches are cancelled first, so a delayed runnable cannot turn the badge back
        // into a close icon after this reset.
        handler.removeCallbacksAndMessages(null);
        if (closeView != null) {
            closeView.setImageResource(R.drawable.ad_new);
            closeView.setOnClickListener(null);
        }
    }

    // Turns the badge into a working close button after a short delay
    public void enableCloseAfterDelay(final OnClickListener listener) {
        // With no close view in the chosen layout, or no listener given, nothing is posted and the
        // badge stays as it is.
        if (closeView == null || listener == null) {
            return;
        }
        // Fires 2500 ms after the call. If it is called twice before then, both runnables run and
        // the listener from the later call ends up on the button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeView.setImageResource(R.drawable.ad_close);
                closeView.setOnClickListener(listener);
            }
        }, 2500);
    }

    public void release() {
        // Drops the pending close-button runnables and the listeners they hold.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // prepareMeasure runs on every measure pass, before RelativeLayout measures its children.
        prepareMeasure();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void prepareMeasure() {
    }
}
