/*
 * Process-wide singleton tying the game's activity to a ChannelSDK_pujia8 adapter. Initalize must
 * come first: it keeps the activity, builds the channel, lets the channel set itself up against
 * this manager, then sets isPaymentEnabled. Before that the activity and channel are null, so
 * calls that reach them throw NullPointerException. Purchases go on to the channel's payment
 * controller, and alerts are posted to the activity's UI thread.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brineria.channel_pujia8.ChannelSDK_pujia8;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;

/**
 * Holds the game's activity and the channel adapter; the game's side reaches the channel through it.
 */
public class ChannelStoreManager {
	public static final String DEBUG_TAG = "ChannelStoreManager";
	private static ChannelStoreManager Instance;
	private Activity mActivity;
	private BaseGameCenterChannel mChannel;
	public boolean isPaymentEnabled = false;

	/**
	 * Lazily created on the first call; the constructor stays public, so other instances can exist
	 * too.
	 */
	public static ChannelStoreManager GetInstance() {
		if (Instance == null) {
			Instance = new ChannelStoreManager();
		}
		return Instance;
	}

	public void Initalize(Activity activity) {
		mActivity = activity;
		mChannel = new ChannelSDK_pujia8();
		// The activity is stored before this call, so the channel can already read it from the
		// manager while isPaymentEnabled is still false.
		mChannel.Initalize(this);
		isPaymentEnabled = true;
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	/**
	 * Manifest meta-data gameworks_sandbox; absent means false.
	 */
	public boolean isSandboxEnabled() {
		try {
			// metaData is null when the manifest declares none, hence the null check below.
			Bundle metaData = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData != null && metaData.getBoolean("gameworks_sandbox", false);
		} catch (PackageManager.NameNotFoundException e) {
			GLog.LogError(DEBUG_TAG, e.toString());
			return false;
		}
	}

	public BasePaymentController GetPaymentController() {
		return mChannel.getPaymentController();
	}

	public void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable) {
		GetPaymentController().PurchaseItem(purchaseID, itemName, itemDesc, isConsumable);
	}

	public void ShowAlartDialog(String title, String msg) {
		ShowAlartDialog(title, msg, null);
	}

	public void ShowAlartDialog(final String title, final String msg, final GDialogCallback callback) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// callback may be null; then OK only closes the dialog.
								if (callback != null)
									callback.Execute();
							}
						})
						.show();
			}
		});
	}
}
