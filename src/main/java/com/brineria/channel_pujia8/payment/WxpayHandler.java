/*
 * Handles WeChat Pay callbacks for an entry activity. LoginHander creates the WeChat API with the
 * app ID from the controller and hands it the launching intent. onNewIntent reuses that API for
 * later intents. onResp turns a pay response's errCode into SendProcessPurchase or
 * SendPurchaseFailed, using the controller's current purchase ID and trade number, and then closes
 * the activity. LoginHander must run first, since it sets the activity that onNewIntent and onResp
 * use.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxpayHandler implements IWXAPIEventHandler {

	private static final String TAG = "IWXAPIEventHandler";

    private IWXAPI api;
    private Activity mwxpayActivity;
	private PaymentController mPaymentcontroller;
	
	/**
	 * Replaced by the controller's WeChat Pay app ID in LoginHander before the API is created.
	 */
	private String APP_ID = "1234567890";
    
    public WxpayHandler(PaymentController controller) {
        mPaymentcontroller = controller;
    }

    
    public void LoginHander(Activity wxpayEntryActivity,Intent intent)
    {
    	mwxpayActivity = wxpayEntryActivity;
    	try {
    		APP_ID = mPaymentcontroller.getWxpayAppID();
    		api = WXAPIFactory.createWXAPI(wxpayEntryActivity, APP_ID);
			api.handleIntent(intent, this);
		} catch (Exception e) {
			GLog.Log(TAG, "cannot create WXAPIFactory.createWXAPI()");
			e.printStackTrace();
			// If the API cannot be created or the intent cannot be handled, the entry activity is
			// closed at once.
			mwxpayActivity.finish();
		}
    }
    

    public void onNewIntent(Intent intent)
    {
    	try {
    		// api is still null here if creation failed in LoginHander; it is retried with the
    		// last APP_ID set.
    		if (api == null) {
    			 api = WXAPIFactory.createWXAPI(mwxpayActivity, APP_ID);
    		}
    		api.handleIntent(intent, this);
		} catch (Exception e) {
			GLog.Log(TAG, "cannot create WXAPIFactory.createWXAPI()");
			e.printStackTrace();
		}

    }
    
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) 
    {
    	
    	try {
    		Log.d(TAG,"onPayFinish, errCode = " + baseResp.errCode);
			
			// Only pay responses are reported; any other response type just falls through to
			// finish().
			if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				switch (baseResp.errCode) {
				// ERR_OK is sent as processed with code 9000, ERR_COMM fails with 4000, a user
				// cancel with 6001, and every other code with 6004.
				case BaseResp.ErrCode.ERR_OK:
					Log.d(TAG,"wxpay success");
					mPaymentcontroller.SendProcessPurchase(mPaymentcontroller.getCurrentPurchaseID(),"9000",mPaymentcontroller.getCurrentTradeNo());
				
					break;
				case BaseResp.ErrCode.ERR_COMM:// 错误
					Log.d(TAG,"wxpay fail");
					mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "4000");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消
					Log.d(TAG,"wxpay cancel");
					mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6001");
					
					break;
				default:
					mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6004");
					
					break;
				}
			}
		} catch (Exception e) {
			mPaymentcontroller.SendPurchaseFailed(mPaymentcontroller.getCurrentPurchaseID(), "6004");
			e.printStackTrace();
		}
		// Runs after every response, including after an exception, so the entry activity always
		// closes.
		mwxpayActivity.finish();
    }

  
}
