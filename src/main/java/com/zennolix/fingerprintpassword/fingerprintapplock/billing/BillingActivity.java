/*
 * Shows the subscription screen for a monthly id "10001" and a yearly id "10002", and keeps the
 * stored purchase state in PreferencesUtil in step with the store. onCreate builds the views
 * first, then starts BillingHelper setup. When setup succeeds, it registers a PurchaseReceiver and
 * runs an inventory query. queryListener fills in the prices and rewrites the stored flags. An
 * upgrade tap launches the purchase flow for selectedSku, and purchaseListener records the
 * outcome. onDestroy sets iabHelper to null, and each async callback checks that field to tell
 * whether the activity has already been torn down.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingResult;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.Product;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.ProductRegistry;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.Purchase;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.PurchaseReceiver;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener,
		PurchaseReceiver.PurchaseUpdateListener {

	private static final String TAG = "BillingActivity";

	private ImageView yearSelectedIcon;
	private ImageView monthSelectedIcon;

	private String selectedSku;

	private TextView monthPriceText;
	private TextView yearPriceText;

	private View cardView;
	private TextView descText;

	private ScaleAnimation animation;

	private Product monthlySku;
	private Product yearlySku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT != 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.layout_sub_blilling);
		initViews();
		setupBilling();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_upgrade).setOnClickListener(this);
		findViewById(R.id.fl_month).setOnClickListener(this);
		findViewById(R.id.fl_year).setOnClickListener(this);
		cardView = findViewById(R.id.cardView);
		yearSelectedIcon = findViewById(R.id.iv_year_selected);
		monthSelectedIcon = findViewById(R.id.iv_month_selected);
		monthPriceText = findViewById(R.id.tv_month);
		yearPriceText = findViewById(R.id.tv_year);
		descText = findViewById(R.id.iv_billing_desc);
		Glide.with(this).load(R.drawable.billing_banner).into((ImageView) findViewById(R.id.iv_banner));
		Glide.with(this).load(R.drawable.billing_month).into((ImageView) findViewById(R.id.iv_monthly));
		Glide.with(this).load(R.drawable.billing_year).into((ImageView) findViewById(R.id.iv_yearly));

		// The yearly product is the default choice until the monthly frame is tapped; onClick
		// keeps selectedSku and the two check icons in step.
		selectedSku = "10002";

		// When the stored billing flag is set, descText names the active plan; if both ids are
		// stored, the yearly text wins because it is set last. When the flag is not set, the card
		// pulses instead.
		if (PreferencesUtil.isBillingAdEnabled(this)) {

			String monthlySku = PreferencesUtil.getMonthlySku(this);
			if ("10001".equals(monthlySku)) {
				descText.setText(R.string.monthly_activated);
			}

			String yearlySku = PreferencesUtil.getYearlySku(this);
			if ("10002".equals(yearlySku)) {
				descText.setText(R.string.yearly_activated);
			}
		} else {
			// Scales the card to 105% width and 110% height around its centre over 350 ms,
			// reversing with no end until an upgrade tap cancels it.
			animation = new ScaleAnimation(1f, 1.05f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(350);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			cardView.startAnimation(animation);
		}
	}

	/**
	 * Set in setupBilling and nulled in onDestroy; the setup and query callbacks return early when
	 * it is null.
	 */
	BillingHelper iabHelper;

	private void setupBilling() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iabHelper = new BillingHelper(BillingActivity.this, base64EncodedPublicKey);
		iabHelper.enableDebugLogging(false);
		iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				Log.i(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					Log.i(TAG, "Setup error.");
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (iabHelper == null) {
					return;
				}

				// The receiver is registered only after a successful setup, so when setup fails
				// purchaseReceiver stays null and onDestroy skips unregistering it.
				purchaseReceiver = new PurchaseReceiver(
						BillingActivity.this);
				IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(purchaseReceiver, filter);

				Log.i(TAG, "Setup successful. Querying inventory.");
				// The same two-id list is passed as both sku lists to queryInventoryAsync.
				List<String> moreSkus = new ArrayList<String>();
				moreSkus.add("10001");
				moreSkus.add("10002");
				try {
					iabHelper.queryInventoryAsync(true, moreSkus, moreSkus,
							queryListener);
				} catch (BillingHelper.IabAsyncInProgressException e) {
					Log.i(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Teardown order: unregister the receiver, then dispose the helper. Any exception from
		// dispose is printed and ignored, and the field is still nulled so late callbacks return
		// early.
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		if (purchaseReceiver != null) {
			unregisterReceiver(purchaseReceiver);
		}
		if (iabHelper != null) {
			try {
				iabHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			iabHelper = null;
		}
	}

	PurchaseReceiver purchaseReceiver;

	/**
	 * Called by PurchaseReceiver when a purchases-updated broadcast arrives; reruns the setup
	 * query so queryListener refreshes the prices and the stored flags.
	 */
	@Override
	public void onPurchaseBroadcast() {
		// update purchases
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			iabHelper.queryInventoryAsync(true, Arrays.asList("10001", "10002"), Arrays.asList("10001", "10002"), queryListener);
		} catch (BillingHelper.IabAsyncInProgressException e) {
			Log.i(TAG, "Error querying inventory. Another async operation in progress.");
		}
	}

	/**
	 * Passes every activity result to the helper while it exists; the purchase flow is launched
	 * with request code 100 from onClick. super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (iabHelper != null) {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Runs after each inventory query and rewrites the stored purchase state so it mirrors the
	 * inventory, after filling both price labels.
	 */
	BillingHelper.QueryInventoryListener queryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, ProductRegistry inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (iabHelper == null) {
				return;
			}

			if (result.isFailure()) {
				Log.i(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.i(TAG, "Query inventory was successful.");
			monthlySku = inventory.getProduct("10001");
			yearlySku = inventory.getProduct("10002");
			monthPriceText.setText(monthlySku.getTitle() + ":" + monthlySku
					.getPrice());
			yearPriceText.setText(yearlySku.getTitle() + ":" + yearlySku
					.getPrice());
			// Worked cases: if only "10002" is owned, the monthly id becomes "", the yearly id
			// becomes "10002" and the flag is true. If neither is owned, the flag becomes false
			// and both ids become "".
			boolean hasPurchase = false;
			if (inventory.hasPurchase("10001")) {
				PreferencesUtil.setBillingAdEnabled(BillingActivity.this, true);
				PreferencesUtil.setMonthlySku(BillingActivity.this, "10001");
				hasPurchase = true;
			} else {
				PreferencesUtil.setMonthlySku(BillingActivity.this, "");
			}
			if (inventory.hasPurchase("10002")) {
				PreferencesUtil.setBillingAdEnabled(BillingActivity.this, true);
				PreferencesUtil.setYearlySku(BillingActivity.this, "10002");
				hasPurchase = true;
			} else {
				PreferencesUtil.setYearlySku(BillingActivity.this, "");
			}
			if (!hasPurchase) {
				PreferencesUtil.setBillingAdEnabled(BillingActivity.this, false);
				PreferencesUtil.setMonthlySku(BillingActivity.this, "");
				PreferencesUtil.setYearlySku(BillingActivity.this, "");
			}
		}
	};

	/**
	 * Runs when a launched purchase ends. On success it stores the flag and the product id and
	 * updates descText at once, without waiting for a later inventory query.
	 */
	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			// A failed purchase changes nothing in preferences; the toast is also skipped while
			// the activity is finishing.
			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				// response 1 means the user cancelled, which needs no message
				if (result.getResponse() != 1 && !isFinishing()) {
					EventLogger.logEvent("showToast-BillingError");
					ToastUtil.showToast(BillingActivity.this, result.getMessage());
				}
				return;
			}
			// Product ids other than the two known ones are ignored.
			if (purchase.getProductId().equals("10001")) {
				Log.i(TAG, "Purchase monthly successfully");
				PreferencesUtil.setBillingAdEnabled(BillingActivity.this, true);
				PreferencesUtil.setMonthlySku(BillingActivity.this, "10001");
				descText.setText(R.string.monthly_activated);

			} else if (purchase.getProductId().equals("10002")) {
				Log.i(TAG, "Purchase yearly successfully");
				PreferencesUtil.setBillingAdEnabled(BillingActivity.this, true);
				PreferencesUtil.setYearlySku(BillingActivity.this, "10002");
				descText.setText(R.string.yearly_activated);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_upgrade:
				// An upgrade tap does nothing before setup has completed, or after onDestroy has
				// nulled the helper.
				if (iabHelper == null || !iabHelper.isSetupDone()) {
					return;
				}
				try {
					iabHelper.launchPurchaseFlow(BillingActivity.this, selectedSku, 100,
							purchaseListener);
				} catch (BillingHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The pulse stops on every upgrade tap that gets past the check above, even if
				// launching threw; clearAnimation also covers the case where no animation was ever
				// created.
				if (animation != null) {
					animation.cancel();
					animation = null;
				}
				cardView.clearAnimation();
				break;
			case R.id.fl_month:
				// Only the selection changes here; nothing is bought until tv_upgrade is tapped.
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
}
