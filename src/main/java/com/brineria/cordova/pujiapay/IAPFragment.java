/*
 * Links the shared channel store and its payment controller to an event dispatcher, as a single
 * Fragment instance. CreateFragment must run first: it attaches the singleton to the Activity's
 * FragmentManager, initializes the ChannelStoreManager, registers this object as the controller's
 * payment callback and sets the environment. The other request methods dereference
 * mChannelStoreManager, so they depend on that setup. Requests go out through the store or its
 * controller. Results come back through the IPaymentCallback methods, each of which wraps the
 * result in a map keyed by PayStates.TAG and PayStates.RESULT and hands it to mEventDispatcher.
 */
package com.brineria.cordova.pujiapay;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.IPaymentRequest;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;

import java.util.HashMap;

public class IAPFragment extends Fragment implements IPaymentCallback,IPaymentRequest  {

    public static final String DEBUG_TAG = "PUJIAPAYFragment";

    private static IAPFragment Instance;
    private BasePaymentController paymentController;
    private ChannelStoreManager mChannelStoreManager;
    private Activity mActivity; // The main activity of the game
    public boolean isManagerInitialized = false;
    private IEventDispatcher mEventDispatcher;
    /**
     * Purchase id of the latest PurchaseItem call; it becomes the failure result when a
     * process-purchase result has no comma.
     */
    private String _tempPurchaseID = "";


    public static IAPFragment GetInstance()
    {
        if (Instance == null)
        {
            Instance = new IAPFragment();
            Log.d(DEBUG_TAG,"init Instance");
        }
        return Instance;
    }

    public void CreateFragment(Activity pActivity,IEventDispatcher eventDispatcher) {

        Log.d(DEBUG_TAG,"IAP Creating Fragment");

        // The dispatcher is replaced on every call, even when the one-time setup below is skipped.
        mEventDispatcher = eventDispatcher;

        if(!isManagerInitialized)
        {
            mActivity = pActivity;
            // The static Instance, which is the object GetInstance returns, is added under the tag
            // when no fragment holds that tag, or when the fragment found is not added.
            if (mActivity.getFragmentManager().findFragmentByTag(DEBUG_TAG) == null) {
                mActivity.getFragmentManager().beginTransaction().add(Instance, DEBUG_TAG).commit();
            }
            else if(!mActivity.getFragmentManager().findFragmentByTag(DEBUG_TAG).isAdded())
            {
                mActivity.getFragmentManager().beginTransaction().add(Instance, DEBUG_TAG).commit();
            }

            // The store must be initialized before Initalize and SetEnvironment, because both
            // fetch the payment controller from it.
            mChannelStoreManager = ChannelStoreManager.GetInstance();
            mChannelStoreManager.Initalize(mActivity);
            Initalize(this);
            SetEnvironment();

            // Set only after every step has returned, so if a step throws the flag stays false and
            // a later call runs the setup again.
            isManagerInitialized = true;
        }
    }

    public Context getCurrentActivity() {
        return mActivity;
    }

    public boolean isLoaded()
    {
        // Reads the store's flag; mChannelStoreManager is only set once CreateFragment has run.
        return mChannelStoreManager.isPaymentEnabled;
    }


    public void Initalize(IPaymentCallback pGameCallback)
    {
        Log.d(DEBUG_TAG,"IAP Fragment Initalize");
        mChannelStoreManager.GetPaymentController().Initalize(pGameCallback);
    }

    public void SetEnvironment()
    {
        mChannelStoreManager.GetPaymentController().SetEnvironment();
    }

    public void showAlertDialog(String desc)
    {
        mChannelStoreManager.ShowAlartDialog("提示",desc);
    }

    public void PurchaseItem(String purchaseID, String itemName, String itemDesc,boolean isConsumable) {
        Log.d(DEBUG_TAG,"IAP Fragment Purchasing Item");
        _tempPurchaseID = purchaseID;
        mChannelStoreManager.PurchaseItem(purchaseID,itemName,itemDesc,isConsumable);
    }

    public void RestorePurchase()
    {
        mChannelStoreManager.GetPaymentController().RestorePurchase();
    }

    public void SaveInventory()
    {
        mChannelStoreManager.GetPaymentController().SaveInventory();
    }

    public String GetFakeDeviceCRC()
    {
       return mChannelStoreManager.GetPaymentController().GetFakeDeviceCRC();
    }

    public void RequestPrice()
    {
        mChannelStoreManager.GetPaymentController().GetPriceTable();
    }

    /**
     * 游戏服务器获取该商品是否购买成功的结果
     * @param result
     */
    @Override
    public void OnProcessPurchaseCallback(String result) {

        // Expects "productid,status,tradeno," as SendProcessPurchase builds it; empty fields are
        // kept, so an empty trade number still gives three fields.
        SendMessageToUI(result);
        // result is like  "productid,9000,trsactionid";
        if(result.contains(","))
        {
            // With limit -1, trailing empty fields are kept. For example, "p1,9000,T42" gives
            // three fields and a success event with result "p1,T42,", while "p1,1,T42" gives a
            // failure event carrying only "p1".
            String[] param = result.split(",", -1);
            final String temp_productid = param[0];
            final String temp_status = param[1];
            final String temp_tradeno = param[2];
            SendMessageToUI("param "+param[0]+"  "+param[1]+"  "+param[2]);
            if(temp_status.equals("9000"))
            {
                SendMessageToUI("Purchase done!");

                mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
                    put(PayStates.TAG, PayStates.STATE_SUCCESS);
                    put(PayStates.RESULT, temp_productid+","+temp_tradeno+",");
                }});


            }
            else
            {
                SendMessageToUI("Fail，Purchase FAILED"+temp_status);

                mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
                    put(PayStates.TAG, PayStates.STATE_FAIL);
                    put(PayStates.RESULT, temp_productid);
                }});
            }
        }
        else
        {
            // Without a comma the product id cannot be read from the result, so the failure names
            // the id saved by PurchaseItem.
            SendMessageToUI("Fail，Purchase FAILED");

            mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
                put(PayStates.TAG, PayStates.STATE_FAIL);
                put(PayStates.RESULT, _tempPurchaseID);
            }});
        }
    }

    /**
     * 购买失败会返回错误
     * @param result
     */
    @Override
    public void OnPurchaseFailedCallback(String result) {
        SendMessageToUI("Fail，Purchase FAILED:\n"+result);

        // The failure text is forwarded unchanged; PayManager sends STATE_FAIL events to its
        // purchase callback.
        mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
            put(PayStates.TAG, PayStates.STATE_FAIL);
            put(PayStates.RESULT, result);
        }});
    }

    /**
     * 获取restore的结果
     * @param result
     */
    @Override
    public void OnRestoreCallback(String result) {
        SendMessageToUI("OnRestoreCallback:\n"+result);

        mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
            put(PayStates.TAG, PayStates.STATE_RESTORE);
            put(PayStates.RESULT, result);
        }});
    }

    @Override
    public void OnRequestPurchaseCallback(String result) {

        SendMessageToUI("OnRequestPurchaseCallback:\n"+result);
        // PayManager takes no action on STATE_REQPURCHASING, so this result goes no further than
        // the debug log and the dispatcher.
        mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
            put(PayStates.TAG, PayStates.STATE_REQPURCHASING);
            put(PayStates.RESULT, result);
        }});
    }

    @Override
    public void OnPriceGetCallback(String result) {
        SendMessageToUI("OnPriceGetCallback:\n"+result);

        mEventDispatcher.onRecivevEvent(new HashMap<String, String>() {{
            put(PayStates.TAG, PayStates.STATE_REQPRICE);
            put(PayStates.RESULT, result);
        }});
    }

    /**
     * Only writes to the debug log, and only when the app is debuggable; before CreateFragment the
     * context is null and nothing is logged.
     */
    public void SendMessageToUI(String result)
    {
        if(isApkDebugable(getCurrentActivity()))
            Log.d("IAPFragment","message:"+result);
    }

    public static boolean isApkDebugable(Context context) {
        boolean isDebuggable = false;

        // Any exception, such as the one a null context causes, yields false instead of
        // propagating.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                isDebuggable = true;
            }

        } catch (Exception e) {

        }

        return isDebuggable;
    }
}
