/*
 * Runs an Alipay payment for a server-built order string and reports the outcome to the owning
 * BasePaymentController. InitPlugin must run before ExecutePay, because it supplies mParent and
 * mActivity. ExecutePay switches the SDK to sandbox when the game center asks for it, calls
 * PayTask.payV2 on a new worker thread, adds the caller's purchase and trade ids to the returned
 * map and posts it to mAliPayHandle. The handler wraps the map in PayResult and calls
 * SendProcessPurchase on status 9000 or SendPurchaseFailed otherwise. PayResult takes the merchant
 * trade number from the JSON result when it can and falls back to the caller's tradeNo.
 */
package com.brineria.channel_pujia8.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

/**
 * Alipay payment fragment
 * Payment module
 */
public class AlipayFragment implements IPaymentFragment {
    private final String DEBUG_TAG = "AliPayPlugin";
    private BasePaymentController mParent;
    private Activity mActivity;
    private boolean isLoaded = false;
    private String mChannelId;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this object; the toasts and controller callbacks below run on that thread, not on
     * the payment worker.
     */
    private Handler mAliPayHandle = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case SDK_PAY_FLAG:
                {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户更具自己情况另行签名、验证信息。
                     */
                    GLog.Log(DEBUG_TAG, payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Read from the "purchaseid" entry the worker thread added to the SDK map, so
                    // it is the purchaseID passed to ExecutePay.
                    String purchaseID = payResult.getPurchaseid();
                    // Prefers out_trade_no parsed from the SDK result, then the tradeNo passed to
                    // ExecutePay, and otherwise gives the literal string "null".
                    String tradeNo = payResult.getTradeno();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        mParent.SendProcessPurchase(purchaseID, resultStatus, tradeNo);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        // A map without a resultStatus entry leaves the status null; 6004 is
                        // substituted so the failure report always carries a code.
                        if(resultStatus == null)
                            resultStatus = "6004";
                        mParent.SendPurchaseFailed(purchaseID, resultStatus);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Tags the message posted from the worker; the handler ignores any other what value.
     */
    final private int SDK_PAY_FLAG = 1;
    @Override
    public boolean IsPluginLoaded() {
        return false;
    }

    @Override
    public void InitPlugin(BasePaymentController parent) {
        mParent = parent;
        mActivity = parent.getActivity();
    }

    /**
     * Only stores the channel id and sets isLoaded; app_id is not used by this plugin.
     */
    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        isLoaded = true;
        mChannelId = channel_id;
    }

    @Override
    public void ExecutePay(String orderInfo, String purchaseID, String tradeNo) {

        // The switch happens at most once, when the SDK is not already in sandbox; nothing here
        // switches it back to the online environment.
        if(mParent.getGameCenter().isSandboxEnabled() && !EnvUtils.isSandBox()){
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }

        GLog.Log(DEBUG_TAG, "[Alipay Execute]Get方式请求，result--->" + orderInfo);
        // An empty order string fails at once with status 6002 and starts no thread; orderInfo
        // must not be null, since length() is called on it.
        if(orderInfo.length() > 0){
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口，获取支付结果
                    Map<String,String> result = alipay.payV2(orderInfo,true);
                    result.put("purchaseid", purchaseID);
                    result.put("tradeno", tradeNo);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Hands the result back to the handler's thread, where the UI and controller
                    // calls are made.
                    mAliPayHandle.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }else{
            mParent.SendPurchaseFailed(purchaseID, "6002");
        }
    }

    /**
     * Reads the map returned by payV2 (plus the added purchaseid and tradeno entries) into fields;
     * keys it does not know are ignored.
     */
    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;
        private String purchaseid;
        private String tradeno;
        private String reftradeno;

        public PayResult(Map<String, String> rawResult) {

            if (rawResult != null) {
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                        try {
                            // Parses only when the result looks like JSON. Backslashes are removed
                            // first, so
                            // {\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"A1\"}}
                            // becomes plain JSON and tradeno becomes "A1".
                            if (result.length() > 4 && result.contains("{")) {
                                String presult = result.replace("\\","");
                                GLog.Log(DEBUG_TAG, "Get result:" + presult);
                                TResult tResult = Utility.JsonDeserialize(presult, TResult.class);
                                TAlipay_trade_app_pay_response resp = tResult.alipay_trade_app_pay_response;
                                tradeno = resp.out_trade_no;
                            }
                        } catch (Exception e) {
                            // Any failure while parsing, including a missing response object,
                            // leaves tradeno empty, which getTradeno treats as absent.
                            tradeno = "";
                        }
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }else if (TextUtils.equals(key, "purchaseid")) {
                        purchaseid = rawResult.get(key);
                        GLog.Log(DEBUG_TAG, "Get purchaseid:" + purchaseid);
                    } else if (TextUtils.equals(key, "tradeno")) {
                        reftradeno = rawResult.get(key);
                        GLog.Log(DEBUG_TAG, "Get tradeno:" + reftradeno);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }

        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }

        public String getPurchaseid() {
            return purchaseid;
        }

        /**
         * A value must be longer than one character to count. For example, tradeno "" and
         * reftradeno "T42" give "T42"; with neither present the result is the string "null".
         */
        public String getTradeno() {
            if(this.tradeno != null && this.tradeno.length() > 1){
                return this.tradeno;
            }else if(this.reftradeno != null && this.reftradeno.length() > 1){
                return this.reftradeno;
            }
            return "null";
        }


        /**
         * Mirrors the JSON shape for Utility.JsonDeserialize, so the field names must match the
         * JSON keys exactly.
         */
        public class TResult{
            public TAlipay_trade_app_pay_response alipay_trade_app_pay_response;
            public String sign;
            public String sign_type;
        }
        public class TAlipay_trade_app_pay_response {
            public String code;
            public String msg;
            public String app_id;
            public String out_trade_no;
            public String trade_no;
            public String charset;
            public String timestamp;
            public String total_amount;
            public String seller_id;
        }

    }
}
