/*
 * Plugs the pujia8 channel into the shared store framework. Initalize stores the
 * ChannelStoreManager and builds this channel's PaymentController. Later calls read the current
 * activity, intent and sandbox flag from that manager, and SetEnvironment hands payment setup to
 * the controller. The lifecycle hooks only log, and the back key is reported as handled. Initalize
 * must run before any method that reads the manager or the controller, since both fields stay null
 * until then.
 */
package com.brineria.channel_pujia8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;

public class ChannelSDK_pujia8 extends BaseGameCenterChannel {
	private ChannelStoreManager parentStoreManager;
	private BasePaymentController mPaymentController;

	public static final String DEBUG_TAG = "ChannelSDK_pujia8";
	/**
	 * Guards Initalize so that repeated calls keep the first store manager and controller instead
	 * of replacing them.
	 */
	boolean isInitalized = false;

	@Override
	public void Initalize(ChannelStoreManager pStoreManager) {
		if (!isInitalized) {

			GLog.Log(DEBUG_TAG, "Initalize ChannelSDK_pujia8");

			isInitalized = true;
			this.parentStoreManager = pStoreManager;
			mPaymentController = new PaymentController(this);

			GLog.Log(DEBUG_TAG, "init PaymentController");
		}
	}

	@Override
	public void onApplicationCreate(Application application) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public Intent getIntent() {
		// Yields null when the manager has no current activity, rather than failing on the intent
		// lookup.
		return parentStoreManager.getCurrentActivity() != null ? parentStoreManager.getCurrentActivity().getIntent() : null;
	}

	@Override
	public Activity getCurrentActivity() {
		return parentStoreManager.getCurrentActivity();
	}

	@Override
	public BasePaymentController getPaymentController() {
		return mPaymentController;
	}

	@Override
	public boolean isSandboxEnabled() {
		return this.parentStoreManager.isSandboxEnabled();
	}

	@Override
	public void SetEnvironment() {
		// Relies on Initalize having created the controller, which then loads its payment config
		// from the current activity's assets.
		mPaymentController.SetEnvironment();
	}

	public String getChannelName() {
		return "pujia8";
	}

	public String getChannelVersion() {
		return "0.2";
	}

	public ChannelStoreManager getStoreManager() {
		return this.parentStoreManager;
	}

	@Override
	public void onDestroy() {
		Log.i("ChannelSDK_pujia8", "onDestroy()");
	}

	@Override
	public void onPause() {
		Log.i("ChannelSDK_pujia8", "onPause()");
	}

	@Override
	public void onResume() {
		Log.i("ChannelSDK_pujia8", "onResume()");
	}

	@Override
	public void onStart() {
		Log.i("ChannelSDK_pujia8", "onStart()");
	}

	@Override
	public void onStop() {
		Log.i("ChannelSDK_pujia8", "onStop()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key returns true, marking it as consumed here; every other key returns
		// false.
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;

		default:
			break;
		}

		return result;
	}
}
