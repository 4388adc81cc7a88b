/*
 * Reports game analytics and payment events to the TyrantdbGameTracker library through one shared
 * instance. Initialize stores the Activity and then runs TapDB_Init. TapDB_Init reads the app id
 * and sub-channel from the asset tapdb_config.json through the inner TapDB_Config, starts the
 * tracker with the app's version name and registers a user built from the device CRC. The charge
 * methods pass order events straight to the tracker, which is started only by Initialize.
 */
package com.brineria.cordova.pujiapay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brineria.gameworks_payment_java.sgame.SGame;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {

    public static final String DEBUG_TAG = "AnalyticsManager";
    private static AnalyticsManager Instance;
    Activity mActivity;
    private boolean isLoaded = false;

    TapDB_Config config = new TapDB_Config();

    public static AnalyticsManager GetInstance()
    {
        if(Instance==null)
        {
            Instance = new AnalyticsManager();
        }

        return Instance;
    }

    public void Initialize(Activity activity)
    {
        // The Activity must be stored before TapDB_Init, because the config read, the tracker init
        // and the version lookup all go through getActivity().
        mActivity = activity;
        isLoaded = true;
        TapDB_Init();
    }

    public boolean IsManagerLoader()
    {
        return isLoaded;
    }

    public Activity getActivity(){
        return mActivity;
    }

    public String getVersionName()
    {
        String versions = "";

        try {
            PackageInfo pckInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
            versions = pckInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stays the empty string when the package manager cannot find this package.
        return versions;
    }


    public void TapDB_Init()
    {

        config.ReadConfig();
        Log.d(DEBUG_TAG,String.format("Load TapDB [%s],[%s]", config.TAPDB_APPID, config.SUB_CHANNEL_ID));

        TyrantdbGameTracker.init(getActivity(),config.TAPDB_APPID,config.SUB_CHANNEL_ID, getVersionName(),true);

        SGame.getFingerprint(getActivity());

        // The user id is derived from the device CRC
        String userBuilder = "android"+ Utility.GetFakeDeviceCRC();
        TyrantdbGameTracker.setUser(userBuilder, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, userBuilder);
    }

    public class TapDB_Config
    {
        public String SUB_CHANNEL_ID =  "";
        public String TAPDB_APPID = "";

        public void ReadConfig()
        {
            String data = Utility.ReadTextFileFromAssets(getActivity(),"tapdb_config.json");

            Map<String,String> cfg = new HashMap<String,String>();
            // If conversion throws, the exception is only printed and cfg stays an empty map, so
            // both fields keep their earlier values.
            try {
                cfg = Utility.JsonMapConverter(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each key is optional; an absent key leaves its field as it was, initially the empty
            // string.
            if(cfg.containsKey("SUB_CHANNEL_ID"))
                SUB_CHANNEL_ID = cfg.get("SUB_CHANNEL_ID");
            if(cfg.containsKey("TAPDB_APPID"))
                TAPDB_APPID = cfg.get("TAPDB_APPID");
        }
    }


    public void onChargeRequest(String orderid,String productName, float amount_yuan,String currencyType,String paymentType)
    {
        // The amount becomes an int count of hundredths of a yuan, e.g. 6.0 yuan gives 600; the
        // fixed 1L goes in the argument after the currency type.
        TyrantdbGameTracker.onChargeRequest(orderid, productName, (int)(100.0F * amount_yuan), currencyType, 1L, paymentType);
    }

    public void onChargeSuccess(String orderid)
    {
        TyrantdbGameTracker.onChargeSuccess(orderid);
    }

    public void onChargeFail(String orderid,String reason)
    {
        TyrantdbGameTracker.onChargeFail(orderid, reason);
    }

    /*
     * 付费参考方法：支付成功后直接调用该接口
     */
    public void onChargeOnlySuccess(String orderid,String productName, String currencyType,String paymentType)
    {
        TyrantdbGameTracker.onChargeOnlySuccess(orderid, productName, 1L, currencyType, 1L, paymentType);
    }


}
