/*
 * Dialog form of the subscription screen that owns no billing connection of its own. It uses a
 * BillingHelper and a MainActivity handed in through setHelper and setActivity. Prices come from
 * the activity's purchase10001 and purchase10002 products: they are read once in onCreateView and
 * again whenever updateMonthPrice or updateYearPrice is called after those products arrive. A
 * purchase is launched on the activity, and on success the fragment stores the plan and calls
 * setVipState. The DismissListener hears about the dialog closing.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.MainActivity;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingResult;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.Purchase;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;
import com.bumptech.glide.Glide;

public class BillingDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "BillingDialog";

    private ImageView yearSelectedIcon;
    private ImageView monthSelectedIcon;

    private String selectedSku;

    private TextView monthPriceText;
    private TextView yearPriceText;

    private View cardView;

    private ScaleAnimation animation;
    /**
     * Supplies the products for the price labels, hosts the purchase flow and receives
     * setVipState; it is set only through setActivity.
     */
    private MainActivity activity;
    /**
     * A back tap reaches this listener from onClick and again when the fragment is destroyed, so
     * it can run twice for one dialog.
     */
    private DismissListener listener;
    private TextView descText;
    /**
     * Created and set up elsewhere; this fragment never disposes of it.
     */
    private BillingHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.layout_sub_blilling, container, false);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        contentView.findViewById(R.id.tv_upgrade).setOnClickListener(this);
        contentView.findViewById(R.id.fl_month).setOnClickListener(this);
        contentView.findViewById(R.id.fl_year).setOnClickListener(this);
        cardView = contentView.findViewById(R.id.cardView);
        yearSelectedIcon = contentView.findViewById(R.id.iv_year_selected);
        monthSelectedIcon = contentView.findViewById(R.id.iv_month_selected);
        monthPriceText = contentView.findViewById(R.id.tv_month);
        yearPriceText = contentView.findViewById(R.id.tv_year);
        descText = contentView.findViewById(R.id.iv_billing_desc);
        Glide.with(this).load(R.drawable.billing_banner).into((ImageView) contentView.findViewById(R.id.iv_banner));
        Glide.with(this).load(R.drawable.billing_month).into((ImageView) contentView.findViewById(R.id.iv_monthly));
        Glide.with(this).load(R.drawable.billing_year).into((ImageView) contentView.findViewById(R.id.iv_yearly));
        selectedSku = "10002";

        // Prices appear at this point only if setActivity has already run and the activity holds
        // the products; otherwise the labels keep the layout's text until the update methods are
        // called.
        if (activity != null && activity.purchase10001 != null) {
            monthPriceText.setText(activity.purchase10001.getTitle() + ":" + activity.purchase10001.getPrice());
        }
        if (activity != null && activity.purchase10002 != null) {
            yearPriceText.setText(activity.purchase10002.getTitle() + ":" + activity.purchase10002.getPrice());
        }

        // getContext() is null while the fragment is detached; the condition is then false, and
        // the card pulses as if nothing were bought.
        if (getContext() != null && PreferencesUtil.isBillingAdEnabled(getContext())) {
            String monthlySku = PreferencesUtil.getMonthlySku(getContext());
            if ("10001".equals(monthlySku)) {
                descText.setText(R.string.monthly_activated);
            }

            String yearlySku = PreferencesUtil.getYearlySku(getContext());
            if ("10002".equals(yearlySku)) {
                descText.setText(R.string.yearly_activated);
            }
        } else {
            // Same 350 ms endless reversing pulse as the full-screen billing activity.
            animation = new ScaleAnimation(1f, 1.05f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(350);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            cardView.startAnimation(animation);
        }

        return contentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature must be requested before the dialog's content is set, which is why
        // this runs right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The listener is notified here and again by onDestroy.
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case R.id.tv_upgrade:
                // Nothing happens until the outside helper has finished its setup.
                if (helper == null || !helper.isSetupDone()) {
                    return;
                }
                try {
                    // The flow is launched against the host activity rather than this fragment,
                    // with request code 100.
                    helper.launchPurchaseFlow(activity, selectedSku, 100,
                            purchaseListener);
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
                cardView.clearAnimation();
                break;
            case R.id.fl_month:
                selectedSku = "10001";
                monthSelectedIcon.setVisibility(View.VISIBLE);
                yearSelectedIcon.setVisibility(View.INVISIBLE);
                break;
            case R.id.fl_year:
                selectedSku = "10002";
                monthSelectedIcon.setVisibility(View.INVISIBLE);
                yearSelectedIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setHelper(BillingHelper helper) {
        this.helper = helper;

    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Differs from the activity's listener in two ways: success also calls
     * activity.setVipState(true), and the failure toast does not check whether anything is
     * finishing.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                // response 1 means the user cancelled, which needs no message
                if (result.getResponse() != 1) {
                    ToastUtil.showToast(activity, result.getMessage());
                }
                return;
            }
            if (purchase.getProductId().equals("10001")) {
                Log.i(TAG, "Purchase monthly successfully");
                PreferencesUtil.setBillingAdEnabled(activity, true);
                PreferencesUtil.setMonthlySku(activity, "10001");
                activity.setVipState(true);

                descText.setText(R.string.monthly_activated);
            } else if (purchase.getProductId().equals("10002")) {
                Log.i(TAG, "Purchase yearly successfully");
                PreferencesUtil.setBillingAdEnabled(activity, true);
                PreferencesUtil.setYearlySku(activity, "10002");
                activity.setVipState(true);
                descText.setText(R.string.yearly_activated);
            }
        }
    };

    /**
     * setActivity must have run first, since activity is read without a null check; the
     * monthPriceText check skips the update before onCreateView has run.
     */
    public void updateMonthPrice() {
        if (activity.purchase10001 != null && monthPriceText != null) {
            monthPriceText.setText(activity.purchase10001.getTitle() + ":" + activity.purchase10001.getPrice());
        }
    }

    /**
     * Same preconditions as updateMonthPrice, applied to the yearly product and label.
     */
    public void updateYearPrice() {
        if (activity.purchase10002 != null && yearPriceText != null) {
            yearPriceText.setText(activity.purchase10002.getTitle() + ":" + activity.purchase10002.getPrice());
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        // Stops the pulse when the fragment goes away; cardView is assigned only in onCreateView,
        // so this relies on the view having been created.
        super.onDestroy();
        if (listener != null) {
            listener.onDismiss();
        }
        if (animation != null) {
            animation.cancel();
        }
        cardView.clearAnimation();
    }

    /**
     * Callback fired when the dialog is closed or the fragment is destroyed.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
