/*
 * Carries out the pujia8 channel's payment flow between the game and the network layer. Initalize
 * keeps the game's IPaymentCallback and creates the PaymentNetwork, so it must precede purchase,
 * price and restore requests. SetEnvironment reads gamepayConf.json from the current activity's
 * assets and takes the WeChat Pay app id from it. Requests go to PaymentNetwork, and answers
 * return through the Send methods, which join fields with commas before passing them to the game
 * callback. The current purchase id, trade number and WeChat Pay app id are kept as fields for
 * other code to read.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.GProductPrice;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.HashMap;
import java.util.Map;

public class PaymentController extends BasePaymentController {
	private IPaymentCallback mGameCallback;
	private QAndroidConfigFile mPayInfo = new QAndroidConfigFile();
	private PaymentNetwork mPaymentNetwork;
	private WxpayHandler wxpayHandler;
	private String mCurrentTradeNo;
	private String mCurrentPurchaseID;
	private String mCurrentWxpayID;

	public static final String DEBUG_TAG = "PaymentController";

	public PaymentController(BaseGameCenterChannel gamecenter) {
		super(gamecenter);
	}
	@Override
	public void Initalize(IPaymentCallback pGameCallback) {
		this.mGameCallback = pGameCallback;
		mPaymentNetwork = new PaymentNetwork(this);
	}
	
	@Override
	public Activity getActivity() {
		return getGameCenter().getCurrentActivity();
	}
	
	@Override
	public void SetEnvironment() {
		GLog.Log(DEBUG_TAG, "channel_pujia8::PaymentController::SetEnvironment()");
        String tinfo = Utility.ReadTextFileFromAssets(getActivity(), "gamepayConf.json");
		// Replaces the default empty config with the deserialized file, so the app id read next
		// comes from gamepayConf.json.
		this.mPayInfo = Utility.JsonDeserialize(tinfo, QAndroidConfigFile.class);
		setWxpayAppID(mPayInfo.WXPAY_APP_ID);
	}

	@Override
	public void PurchaseItem(String purchaseID, String itemName,
			String itemDesc, boolean isConsumable) {
		// Recorded before the network call so getCurrentPurchaseID reports this item while the
		// purchase is in flight.
		mCurrentPurchaseID = purchaseID;
		mPaymentNetwork.PurchaseItem(purchaseID, itemName, itemDesc, isConsumable);
	}

	@Override
	public void RestorePurchase() {
		// On success the network's result string goes to SendRestore; on failure an empty JSON
		// object is sent, so the game still gets a restore reply.
		this.RequestNonConsumablesTable(new INetworkEventCallback() {
			
			@Override
			public void OnSuccess(Map<String, String> args) {
				String dst = args.get("result");
				SendRestore(dst);
			}
			
			@Override
			public void OnFail(Map<String, String> args) {
				SendRestore("{}");
			}
		});
	}

	@Override
	public String getCurrentPurchaseID() {
		return mCurrentPurchaseID;
	}

	public String getCurrentTradeNo() {
		return mCurrentTradeNo;
	}

	public void setCurrentTradeNo(String value) {
		mCurrentTradeNo = value;
	}

	public String getWxpayAppID() {
		return mCurrentWxpayID;
	}

	public void setWxpayAppID(String value) {
		mCurrentWxpayID = value;
	}

	@Override
	public String GetFakeDeviceCRC() {
		return Utility.GetFakeDeviceCRC();
	}

	@Override
	public void SendProcessPurchase(String purchaseID, String purchaseresult,
			String tradeNo) {
		// Fields are joined with a trailing comma: purchaseID gem1, result 1 and tradeNo T9 give
		// gem1,1,T9,.
		String dst = purchaseID+","+purchaseresult+","+tradeNo+",";
		if (dst==null)	dst = "";
		if (this.mGameCallback!=null)
			this.mGameCallback.OnProcessPurchaseCallback(dst);
		else
			GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnProcessPurchaseCallback");
	}

	@Override
	public void SendPurchaseFailed(String product, String result) {
		// Unlike the purchase message, this one has no trailing comma: product gem1 and result
		// cancel give gem1,cancel.
		String dst = product + "," + result;
		if (dst==null)	dst = "";
		if (this.mGameCallback!=null)
			this.mGameCallback.OnPurchaseFailedCallback(dst);
		else
			GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnPurchaseFailedCallback");
	}

	@Override
	public void SendRestore(String products) {
		if (this.mGameCallback!=null)
			this.mGameCallback.OnRestoreCallback(products);
		else
			GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRestoreCallback");
	}

	@Override
	public void SendRequestPurchase(String tradeNo, String purchaseID,
			String amount, String payment) {
		// Stores the trade number first, so getCurrentTradeNo returns it once the game has been
		// told of the request.
		setCurrentTradeNo(tradeNo);
		String dst = tradeNo+","+purchaseID+","+amount+","+payment;
		if (this.mGameCallback!=null)
			this.mGameCallback.OnRequestPurchaseCallback(dst);
		else
			GLog.LogError(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRequestPurchaseCallback");
	}


	// 微信支付回调
	@Override
	public void WxpayActivityonCreate(Activity activity, Intent paramIntent) {
		// The handler is created lazily and then reused, so the onCreate and onNewIntent paths
		// share one WxpayHandler bound to this controller.
		if (wxpayHandler==null) {
			wxpayHandler = new WxpayHandler(this);
		}
		wxpayHandler.LoginHander(activity, paramIntent);
	}

	@Override
	public void WxpayActivityonNewIntent(Intent intent) {
		if (wxpayHandler==null) {
			wxpayHandler = new WxpayHandler(this);
		}
		wxpayHandler.onNewIntent(intent);
	}

	@Override
	public void WxpayActivityonReq() {

	}

	@Override
	public void WxpayActivityononResp() {

	}

	/**
	 * Holds the converted price table; the literal {} means nothing is cached yet.
	 */
	String _cachedpriceTable="{}";
	@Override
	public void GetPriceTable() {
		
		// A network request runs only while the cache is {}. A failed request, or a conversion
		// that falls back to {}, leaves it that way, so the next call asks again.
		if (_cachedpriceTable.equals("{}")){
			this.RequestPriceTable(new INetworkEventCallback() {
				
				@Override
				public void OnSuccess(Map<String, String> args) {
					String dst = args.get("result");
					
					String priceTable = convProductPriceTable(dst);
					_cachedpriceTable = priceTable;
					// Needs Initalize to have set the game callback, since it is called here
					// without a null check.
					mGameCallback.OnPriceGetCallback(_cachedpriceTable);
					
				}
				
				@Override
				public void OnFail(Map<String, String> arg0) {
					mGameCallback.OnPriceGetCallback("{}");
				}
				
			});
		} else {
			mGameCallback.OnPriceGetCallback(_cachedpriceTable);
		}
	}

	

	@Override
	protected void RequestPriceTable (final INetworkEventCallback requestCallback) {
		// Wraps the caller's callback and passes success and failure straight through with the
		// same argument map.
		mPaymentNetwork.RequestProductPrice (new INetworkEventCallback() {
			
			@Override
			public void OnSuccess(Map<String, String> args) {
				requestCallback.OnSuccess(args);
			}
			
			@Override
			public void OnFail(Map<String, String> args) {
				requestCallback.OnFail(args);
			}
		});
		
	}

	@Override
	protected void RequestNonConsumablesTable(final INetworkEventCallback networkEventCallback) {
		// On success the result is handed to SendRestore here, and the caller's OnSuccess is not
		// invoked; only failures reach the caller's callback.
		this.mPaymentNetwork.RequestNonConsumables(new INetworkEventCallback() {
			
			@Override
			public void OnSuccess(Map<String, String> args) {
				String dst = args.get("result");
				SendRestore(dst);
			}
			
			@Override
			public void OnFail(Map<String, String> args) {
				networkEventCallback.OnFail(args);
			}
		});
	}

	/**
	 * Turns a flat id-to-price JSON map into GProductPrice entries priced in CNY. For example,
	 * {"gem1":"6"} maps gem1 to GProductPrice(gem1, 6, CNY). Any exception during parsing or
	 * serializing yields {}.
	 */
	private String convProductPriceTable(String priceTable) {
		String result = "{}";
		
		Map<String, GProductPrice> dstTable = 
				new HashMap<String, GProductPrice>();
		
		try {
			Map<String, String> pTable = Utility.JsonMapConverter(priceTable);
			for (Map.Entry<String, String> entry : pTable.entrySet()) {
				GProductPrice pStruct = new GProductPrice(entry.getKey(), entry.getValue(), "CNY");
				dstTable.put(entry.getKey(), pStruct);
			}
			result = Utility.JsonSerialize(dstTable, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
