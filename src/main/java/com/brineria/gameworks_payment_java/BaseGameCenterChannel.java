/*
 * Abstract channel adapter: a subclass is bound to a ChannelStoreManager, follows the host
 * activity's lifecycle and key events, and supplies the payment controller, sandbox flag and
 * current activity.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * Base of a channel adapter: ChannelStoreManager creates one and hands it itself in Initalize.
 */
public abstract class BaseGameCenterChannel {
	/**
	 * ChannelStoreManager.Initalize calls this on a new channel before it sets isPaymentEnabled.
	 */
	public abstract void Initalize(ChannelStoreManager pStoreManager);
	public abstract void onApplicationCreate(Application application);
	public abstract void onCreate(Activity activity, Bundle savedInstanceState);
	public abstract void onNewIntent(Intent intent);
	public abstract Intent getIntent();
	public abstract Activity getCurrentActivity();
	public abstract BasePaymentController getPaymentController();
	public abstract boolean isSandboxEnabled();
	public abstract void SetEnvironment();
	public abstract ChannelStoreManager getStoreManager();
	public abstract void onDestroy();
	public abstract void onPause();
	public abstract void onResume();
	public abstract void onStart();
	public abstract void onStop();
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Throws NullPointerException when getCurrentActivity returns null; BasePaymentNetwork sends
	 * the result as the package of price and restore requests.
	 */
	public String getBundleID() {
		return getCurrentActivity().getPackageName();
	}
}
