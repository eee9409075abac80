/*
 * Service that, once created, syncs the owned subscriptions into PreferencesUtil and then stops
 * itself. On Android O and newer it first posts a low-importance notification and enters the
 * foreground. It then sets up BillingHelper and queries inventory for "10001" and "10002".
 * inventoryListener writes the flag and the two ids. The service calls stopSelf on setup failure,
 * on query failure and after a successful sync, which leads to onDestroy disposing of the helper.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingHelper;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.BillingResult;
import com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab.ProductRegistry;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class BillingService extends Service {
	private static final String TAG = "BillingService";

	private NotificationManager notificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		startForegroundNotification();
		initBilling();
	}

	private void startForegroundNotification() {
		// The channel and startForeground are used only from API 26; on older releases the service
		// runs without a notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String NOTIFICATION_CHANNEL_ID = "com.zennolix.fingerprintpassword.fingerprintapplock.1241";
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"Applock", NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_foreground_noti)
					.setContentTitle("Applock")
					.setContentText(getString(R.string.billing_check_notify_title))
					.setPriority(-2)
					.build();

			// 1240 is the notification id; startForeground needs a non-zero id.
			startForeground(1240, notification);


		}
	}

	/**
	 * The service is started, not bound: returning null refuses any binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Once disposal is requested, the field is nulled so a pending inventory callback returns
		// early.
		if (iabHelper != null) {
			try {
				iabHelper.disposeWhenFinished();
			} catch (BillingHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			iabHelper = null;
		}
	}

	/**
	 * Adds nothing to the default; the check starts from onCreate, so later start requests to a
	 * running service do not start another check.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	BillingHelper iabHelper;

	private void initBilling() {
		Log.i(TAG, "initAndCheckBilling");

		String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
		iabHelper = new BillingHelper(BillingService.this, base64EncodedPublicKey);
		iabHelper.enableDebugLogging(false);
		iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					BillingService.this.stopSelf();
					Log.i(TAG, "Setup error.");
					return;
				}

				if (iabHelper == null) {
					return;
				}
				Log.i(TAG, "Setup successful. Querying inventory.");
				List<String> moreSkus = new ArrayList<String>();
				moreSkus.add("10001");
				moreSkus.add("10002");
				try {
					iabHelper.queryInventoryAsync(true, moreSkus, moreSkus,
							inventoryListener);
				} catch (BillingHelper.IabAsyncInProgressException e) {
					Log.i(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	/**
	 * Writes only purchase state and reads no prices; an unowned id is cleared to "" on its own,
	 * and the flag becomes false only when neither id is owned.
	 */
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, ProductRegistry inventory) {
			Log.i(TAG, "Query inventory finished.");
			if(iabHelper == null){
				return;
			}
			if (result.isFailure()) {
				BillingService.this.stopSelf();
				Log.i(TAG, "Failed to query inventory: " + result);
				return;
			}
			boolean hasPurchase = false;
			if (inventory.hasPurchase("10001")) {
				PreferencesUtil.setBillingAdEnabled(getApplicationContext(), true);
				PreferencesUtil.setMonthlySku(getApplicationContext(), "10001");
				hasPurchase = true;
			} else {
				PreferencesUtil.setMonthlySku(getApplicationContext(), "");
			}
			if (inventory.hasPurchase("10002")) {
				PreferencesUtil.setBillingAdEnabled(getApplicationContext(), true);
				PreferencesUtil.setYearlySku(getApplicationContext(), "10002");
				hasPurchase = true;
			} else {
				PreferencesUtil.setYearlySku(getApplicationContext(), "");
			}
			// No id reset is needed here, because each branch above has already written "" for any
			// id that is not owned.
			if (!hasPurchase) {
				PreferencesUtil.setBillingAdEnabled(getApplicationContext(), false);
			}
			// Stops after a successful sync; the resulting onDestroy disposes of the helper.
			BillingService.this.stopSelf();
		}
	};
}
