/*
 * Abstract payment controller a channel supplies. It keeps the channel it was built for, while
 * subclasses start purchases and restores, report results to the game through the Send methods,
 * take WeChat Pay entry-activity events, and load price and non-consumable tables through network
 * callbacks.
 */
package com.brineria.gameworks_payment_java.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentCallback;

/**
 * Base of a channel's payment controller.
 */
public abstract class BasePaymentController {
	/**
	 * Set once by the constructor; BasePaymentNetwork reaches the bundle id through it.
	 */
	private BaseGameCenterChannel mGameCenter;

	public BasePaymentController(BaseGameCenterChannel gamecenter) {
		mGameCenter = gamecenter;
	}

	public BaseGameCenterChannel getGameCenter() {
		return mGameCenter;
	}

	/**
	 * Hook for channels that keep purchases on the device; the payment server keeps them here.
	 */
	public void SaveInventory() {
	}

	public abstract void Initalize(IPaymentCallback pGameCallback);
	public abstract Activity getActivity();
	public abstract void SetEnvironment();
	public abstract void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable);
	public abstract void RestorePurchase();
	public abstract String getCurrentPurchaseID();
	/**
	 * BasePaymentNetwork sends this value as imei in restore requests.
	 */
	public abstract String GetFakeDeviceCRC();
	public abstract void SendProcessPurchase(String purchaseID, String purchaseresult, String tradeNo);
	public abstract void SendPurchaseFailed(String product, String result);
	public abstract void SendRestore(String products);
	public abstract void SendRequestPurchase(String tradeNo, String purchaseID, String amount, String payment);
	/**
	 * WXPayEntryActivity calls this from its onCreate with its own intent, and calls
	 * WxpayActivityonNewIntent after setIntent.
	 */
	public abstract void WxpayActivityonCreate(Activity activity, Intent paramIntent);
	public abstract void WxpayActivityonNewIntent(Intent intent);
	public abstract void WxpayActivityonReq();
	public abstract void WxpayActivityononResp();
	public abstract void GetPriceTable();
	protected abstract void RequestPriceTable(INetworkEventCallback requestCallback);
	protected abstract void RequestNonConsumablesTable(INetworkEventCallback networkEventCallback);
}
