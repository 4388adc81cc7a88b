/*
 * Starts a WeChat Pay request from a JSON order returned by the server and reports early failures
 * to the owning BasePaymentController. InitPlugin supplies the controller and activity and must
 * run before ExecutePay. ExecutePay checks that the order looks like JSON, converts it to a map,
 * fills a PayReq from its fields and, when WeChat is installed and new enough, sends the request
 * on a new thread. Only failures are reported here; no payment result is handled in this class.
 */
package com.brineria.channel_pujia8.plugin;

import android.app.Activity;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Wechat payment fragment
 * Payment module
 */
public class WxpayFragment implements IPaymentFragment{
    private final String DEBUG_TAG = "WxpayPlugin";
    private BasePaymentController mParent;
    private Activity mActivity;
    private boolean isLoaded = false;
    private String mChannelId;
    private String mAppId;
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;


    @Override
    public boolean IsPluginLoaded() {
        return isLoaded;
    }

    @Override
    public void InitPlugin(BasePaymentController parent) {
        mParent = parent;
        mActivity = parent.getActivity();
    }

    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        mAppId = app_id;
        mChannelId = channel_id;
        isLoaded = true;
    }

    @Override
    public void ExecutePay(String orderInfo, String purchaseID, String tradeNo) {

        // The leading brace is the only JSON check, so an empty string fails with 6002; a null
        // orderInfo would throw.
        if(!orderInfo.startsWith("{")){
            // common error: the network failed or the server didn't return a result
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]支付数据获取到的长度是0？或许是网络错误");
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]Network error.");
            mParent.SendPurchaseFailed(purchaseID, "6002");

        }else{
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]Get方式请求，result--->" + orderInfo);
            GLog.Log(DEBUG_TAG, "[Wxpay Execute]通过微信api请求订单");
            Map<String,String> map = Utility.JsonMapConverter(orderInfo);
            // The presence of prepayid decides whether the order is usable; the other fields are
            // copied as found and may be null.
            if(map != null && map.containsKey("prepayid")){
                final PayReq req = new PayReq();
                req.appId			= map.get("appid");
                req.partnerId		= map.get("partnerid");
                req.prepayId		= map.get("prepayid");
                req.nonceStr		= map.get("noncestr");
                req.timeStamp		= map.get("timestamp");
                req.packageValue	= map.get("package");
                req.sign			= map.get("sign");
                // extData carries the caller's tradeNo to WeChat along with the request.
                req.extData			=  tradeNo; // optional
                // The app id from the order replaces the one given to SetEnvironment, so both api
                // and the install check use the order's appid.
                mAppId = req.appId;
                api = WXAPIFactory.createWXAPI(mActivity, mAppId);
                boolean isWechatInstalled = isWXAppInstalledAndSupported();
                if(!isWechatInstalled){
                    // A missing or too old WeChat shows an alert and fails the purchase with
                    // status 4000; no request is sent.
                    mParent.getGameCenter().getStoreManager().ShowAlartDialog("很抱歉", "您没有安装微信，暂时无法使用微信支付功能。");
                    mParent.SendPurchaseFailed(purchaseID, "4000");
                }else{
                    Runnable payRunnable = new Runnable() {
                        // open wechat pay window
                        @Override
                        public void run() {
                            api.sendReq(req);
                        }
                    };
                    // start payment
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }

            }else{
                GLog.Log(DEBUG_TAG, "[Wxpay Execute]支付数据获取到的长度是0？或许是网络错误");
                GLog.Log(DEBUG_TAG, "[Wxpay Execute]Network error.");
                mParent.SendPurchaseFailed(purchaseID, "6002");
            }

        }


    }

    /**
     * Uses a separate IWXAPI registered under mAppId and requires both an installed WeChat and a
     * supported API level of at least PAY_SUPPORTED_SDK_INT.
     */
    private boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, mAppId);
        msgApi.registerApp(mAppId);

        return msgApi.isWXAppInstalled()
                && msgApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
