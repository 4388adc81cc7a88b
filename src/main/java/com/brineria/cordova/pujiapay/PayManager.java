/*
 * Single entry point for payment requests. It starts IAPFragment once and forwards purchase,
 * restore, price and alert calls to it. Results come back through onRecivevEvent, since this class
 * is the fragment's IEventDispatcher. Each request first stores its caller's callback in a field,
 * and onRecivevEvent later picks the callback by the event's PayStates tag. Only one callback of
 * each kind is held, so a new request replaces the one before it.
 */
package com.brineria.cordova.pujiapay;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * The payment main entrance.
 */

public class PayManager implements IEventDispatcher {
    public static String DEBUG_TAG = "PayManager";

    private Activity _appActivity;
    private static PayManager Instance;
    private boolean isLoaded = false;
    private String _tempPurchaseID = "null";
    private String _tempOrderId = "null";
    private IPurchaseCallback mPurchaseCallback;
    private IPurchaseCallback mRestoreCallback;
    private IPurchaseCallback mRequestPriceCallback;

    public static PayManager GetInstance()
    {
        if(Instance==null)
        {
            Instance = new PayManager();
        }

        return Instance;
    }

    public void initialize(Activity activity) {
        // Later calls return early, so the Activity from the first call stays in use.
        if(isLoaded) {
            Log.d(DEBUG_TAG,"PayManager already initialized,skip");
            return;
        }

        isLoaded = true;

        _appActivity = activity;

        IAPFragment.GetInstance().CreateFragment(_appActivity, this);
    }

    public void purchaseItem(String item,boolean isConsumable, final IPurchaseCallback purchaseCallback){

        _tempOrderId = "null";
        _tempPurchaseID = item;
        mPurchaseCallback = purchaseCallback;
        // The item id is also passed as the item's name and description.
        IAPFragment.GetInstance().PurchaseItem(item,item,item,isConsumable);

    }

    public void restoreItems(final IPurchaseCallback restoreCallback){
        mRestoreCallback = restoreCallback;
        IAPFragment.GetInstance().RestorePurchase();
    }

    public void showAlertDialog(String desc)
    {
        IAPFragment.GetInstance().showAlertDialog(desc);
    }

    public void requestItemsPrice(final IPurchaseCallback requestCallback){
        mRequestPriceCallback = requestCallback;
        IAPFragment.GetInstance().RequestPrice();
    }

    @Override
    public void onRecivevEvent(Map<String, String> msg) {
        // Maps without a tag are ignored, as are tags that match none of the branches.
        if(msg.containsKey(PayStates.TAG))
        {
            String tag = msg.get(PayStates.TAG);
            String result = msg.get(PayStates.RESULT);

            // A success result looks like "p1,T42,"; the callback receives that whole string, not
            // the split fields.
            if(tag.equals(PayStates.STATE_SUCCESS)){
                String[] param = result.split(",", -1);
                String product_id = param[0];
                String orderId = param[1];

                if(mPurchaseCallback!=null){
                    mPurchaseCallback.onSuccess(result);
                }

            }
            else if(tag.equals(PayStates.STATE_FAIL)){
                if(mPurchaseCallback!=null){
                    mPurchaseCallback.onFail(result);
                }
            }
            else if(tag.equals(PayStates.STATE_REQPURCHASING)){

            }
            else if(tag.equals(PayStates.STATE_REQPRICE)){
                if(mRequestPriceCallback != null){
                    mRequestPriceCallback.onSuccess(result);
                }
            }
            else if(tag.equals(PayStates.STATE_RESTORE)){
                if(mRestoreCallback != null){
                    mRestoreCallback.onSuccess(result);
                }
            }
        }
    }
}
