/*
 * Cordova plugin that maps JavaScript actions onto PayManager and AnalyticsManager and answers
 * through each call's CallbackContext. PayManager is started when the plugin loads and again by
 * the "init" action, where its guard makes the second call do nothing. Analytics is started only
 * by "init". Purchase, restore and price answers arrive later through IPurchaseCallback objects
 * that complete the saved context.
 */
package com.brineria.cordova.pujiapay;

import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin exposing the payment actions to JavaScript.
 */
public class PujiaPay extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        PayManager.GetInstance().initialize(cordova.getActivity());
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean isDataReceive = true;
        if("init".equals(action)){
            AnalyticsManager.GetInstance().Initialize(cordova.getActivity());
            PayManager.GetInstance().initialize(cordova.getActivity());
            if(callbackContext != null) callbackContext.success("ok");
        }
        else if("alert".equals(action)){
            String key = "" + args.getString(0);
            PayManager.GetInstance().showAlertDialog(key);
            if(callbackContext != null) callbackContext.success("ok");
        }
        else if ("pay".equals(action)) {
            String purchaseID = args.getString(0);
            // Only the exact string "non-consumable" makes the item non-consumable; any other
            // value, such as "consumable", means consumable.
            boolean isConsumable = args.getString(1).equals("non-consumable") ? false:true;
            // execute returns before the purchase finishes; this callback completes the context
            // when PayManager receives the result event.
            PayManager.GetInstance().purchaseItem(purchaseID, isConsumable, new IPurchaseCallback() {
                @Override
                public void onSuccess(String result) {
                    if(callbackContext != null) callbackContext.success(result);
                }

                @Override
                public void onFail(String result) {
                    if(callbackContext != null) callbackContext.error(result);
                }
            });
        }
        else if("restore_items".equals(action)){
            final String key = args.getString(0);
            PayManager.GetInstance().restoreItems(new IPurchaseCallback() {

                @Override
                public void onSuccess(String result) {
                    Map<String,String> param = Utility.JsonMapConverter(result);
                    for(Map.Entry<String ,String>entry:param.entrySet()){
                        String _tkey = entry.getKey();
                        // Succeeds only when the requested id maps to the string "true", e.g. key
                        // "gold" with a map holding gold→true. Anything else reports the whole
                        // result as an error.
                        if(entry.getValue().equals("true") && _tkey.equals(key)){
                            if(callbackContext != null) callbackContext.success(result);
                            return;
                        }
                    }
                    if(callbackContext != null) callbackContext.error(result);
                }

                @Override
                public void onFail(String result) {
                    if(callbackContext != null) callbackContext.error(result);
                }
            });
        }
        else if("request_price".equals(action)){
            PayManager.GetInstance().requestItemsPrice(new IPurchaseCallback() {
                @Override
                public void onSuccess(String result) {
                    if(callbackContext != null) callbackContext.success(result);
                }

                @Override
                public void onFail(String result) {
                    if(callbackContext != null) callbackContext.error(result);
                }
            });
        }
        else{
            isDataReceive = false;
        }


        // Returns false for an unknown action, which Cordova reports to JavaScript as an invalid
        // action. A missing argument makes args.getString throw JSONException out of execute.
        return isDataReceive;
    }
}
