/*
 * Runs an in-app purchase through Alipay or WeChat Pay. The constructor creates both payment
 * fragments and configures them from the gamepayConf.json asset. PurchaseItem packs the item into
 * a comma-separated order string and opens a dialog to choose a pay method. The dialog's ok
 * handler stores the choice in CurrentPayMethod and calls RequestPurchaseItem, which builds a
 * request map and sends it with SendJsonRequest. The reply is parsed into TradeData and then does
 * one of three things: restores an already bought non-consumable, hands the decoded order info to
 * the matching fragment, or reports a failure to the controller. mPurchaseID, mIsConsumable and
 * CurrentPayMethod are written by earlier steps and read by that reply callback.
 */
package com.brineria.channel_pujia8.payment;

import com.brineria.channel_pujia8.data.Product;
import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.channel_pujia8.plugin.AlipayFragment;
import com.brineria.channel_pujia8.plugin.IPaymentFragment;
import com.brineria.channel_pujia8.plugin.WxpayFragment;
import com.brineria.channel_pujia8.ui.UIPayListAdapter;
import com.brineria.channel_pujia8.ui.UIPaymentDialog;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.GDialogCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.BasePaymentNetwork;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.payment.TradeData;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.HashMap;
import java.util.Map;

public class PaymentNetwork extends BasePaymentNetwork
{
	// Data
	private QAndroidConfigFile mPayInfo = new QAndroidConfigFile();

	private IPaymentFragment	mAlipayFragment;
	private IPaymentFragment	mWxpayFragment;
	/**
	 * Guards InitPlugin so the fragments are created and configured at most once per instance.
	 */
	private boolean mIsPluginInited = false;
	
	// Other Data: mPurchaseID passes the purchaseID from the payment dialog to the next step (RequestPurchaseItem)
	private String 		mPurchaseID = "";
	private String 		mTradeNo = "";
	private String 		mIMEI;
	/**
	 * Written by RequestPurchaseItem and read in the server reply to decide whether an earlier
	 * purchase may be restored without paying again.
	 */
	private boolean 	mIsConsumable = true;
	
	// Constructor
	public PaymentNetwork(BasePaymentController paymentController)
	{
		super(paymentController);
		InitPlugin();
	}
	
	/**
	 * Creates both fragments, binds each to the payment controller, then loads the environment; a
	 * second call only logs a message.
	 */
	public void InitPlugin()
	{
		//Apply Zhifubao & Wxpay environment
		if(!mIsPluginInited)
		{
			mAlipayFragment = new AlipayFragment();
			mWxpayFragment = new WxpayFragment();
			
			mAlipayFragment.InitPlugin(getPaymentController());
			mWxpayFragment.InitPlugin(getPaymentController());
			
			// Must run after both fragments exist, because SetEnvironment passes app IDs into
			// them.
			SetEnvironment();
			
			mIsPluginInited = true;
		}
		else
		{
			GLog.Log("BasePaymentNetwork", "已经加载过支付宝和微信插件了，没有必要重复加载");
		}
	}
	
	/**
	 * Reads and deserializes the config asset, takes the device CRC as the imei value, then gives
	 * each fragment its app ID plus the shared SUB_CHANNEL_ID. On any exception the error is only
	 * logged: mPayInfo keeps its earlier value, mIMEI may stay null and the fragments are not
	 * configured.
	 */
	public void SetEnvironment()
	{
		try
		{
			// 首先读取配置文件获取环境
			String tinfo = Utility.ReadTextFileFromAssets(getPaymentController().getActivity(),
					"gamepayConf.json");
			mPayInfo = Utility.JsonDeserialize(tinfo, QAndroidConfigFile.class);
			// 然后拿IMEI
			mIMEI = Utility.GetFakeDeviceCRC();
			GLog.Log("BasePaymentNetwork",
					String.format("Got Alipay APP ID:%s; Alipay Channel ID:%s", mPayInfo.ALIPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID));
			GLog.Log("BasePaymentNetwork",
					String.format("Got Wxpay APP ID:%s; Wxpay Channel ID:%s", mPayInfo.WXPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID));
			GLog.Log("BasePaymentNetwork",
					String.format("ActiveAlipay ID:%b;ActiveWxpay:%b", mPayInfo.ACTIVE_ALIPAY, mPayInfo.ACTIVE_WXPAY));
			SetAlipayEnvironment(mPayInfo.ALIPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID);
			SetWxpayEnvironment(mPayInfo.WXPAY_APP_ID, mPayInfo.SUB_CHANNEL_ID);
		}
		catch (Exception e)
		{
			GLog.Log("BasePaymentNetwork", "Error: gamepayConf.json serilization failed");
			e.printStackTrace();
		}
	}
	
	public void SetAlipayEnvironment(String app_id, String channel_id)
	{
		mAlipayFragment.SetEnvironment(app_id, channel_id);
	}
	
	public void SetWxpayEnvironment(String app_id, String channel_id)
	{
		mWxpayFragment.SetEnvironment(app_id, channel_id);
	}
	
	/**
	 * Builds "id,name,desc,flag," and passes it on; for ("gem10","Gems","Ten gems",false) that is
	 * "gem10,Gems,Ten gems,false,". Since RequestPurchaseItem splits on commas, a name or
	 * description containing a comma shifts the fields.
	 */
	public void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable )
	{
		// Stored before the dialog opens because the cancel handler and the server reply report
		// against this ID.
		mPurchaseID = purchaseID;
		StringBuilder sb = new StringBuilder();
		sb.append(purchaseID);
		sb.append(",");
		sb.append(itemName);
		sb.append(",");
		sb.append(itemDesc);
		sb.append(",");
		if(isConsumable)
			sb.append("true");
		else
			sb.append("false");
		sb.append(",");
		PurchaseItem(sb.toString());
	}
	
	/**
	 * The ok handler carries the whole order and the cancel handler carries mPurchaseID. If the
	 * dialog cannot be shown, the cancel path runs at once with REQUEST_TYPE_NONE, so the caller
	 * still gets a failure with code 6001.
	 */
	public void PurchaseItem(String order)
	{
		// Send the dialog mesage
		Purchase_exec_handler exec = new Purchase_exec_handler();
		exec.Register(order);
		Purchase_dismiss_handler dismiss = new Purchase_dismiss_handler();
		dismiss.Register(mPurchaseID);
		try
		{
			ShowPaymentMethodDialog(exec,dismiss);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			dismiss.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
		}
	}

	/**
	 * Ok callback from the dialog; it records the chosen method before calling
	 * RequestPurchaseItem, because that method rejects REQUEST_TYPE_NONE.
	 */
	class Purchase_exec_handler implements GCallbackHandler
	{
		private String message;

		@Override
		public void Register(String msg)
		{
			message = msg;
		}
		
		@Override
		public void Execute(int currentExecID)
		{
			CurrentPayMethod = currentExecID;
			RequestPurchaseItem(message);
		}
	}
	
	/**
	 * Cancel callback; it reports code 6001 for the purchase ID registered in PurchaseItem.
	 */
	class Purchase_dismiss_handler implements GCallbackHandler
	{
		private String message;
		
		@Override
		public void Register(String msg)
		{
			message = msg;
		}
		
		@Override
		public void Execute(int currentExecID)
		{
			CurrentPayMethod = currentExecID;
			getPaymentController().SendPurchaseFailed(message, "6001");
		}
	}

	/**
	 * Runs when the dialog closes and drops the reference to it.
	 */
	class onDialogDismiss_handler implements GCallbackHandler
	{
		private String message;
		
		@Override
		public void Register(String msg)
		{
			message = msg;
		}
		
		@Override
		public void Execute(int currentExecID)
		{
			uiPaymentDialog = null;
		}
	}
	
	UIPaymentDialog uiPaymentDialog;
	
	/// <summary>
	/// ShowPaymentMethodDialog: lets the user pick a pay method, then calls event_ok or event_cancel
	/// </summary>
	public void ShowPaymentMethodDialog(GCallbackHandler event_ok, GCallbackHandler event_cancel)
	{
		// Bind the dialog destructor
		onDialogDismiss_handler exec = new onDialogDismiss_handler();
		exec.Register("");
		
		// The dialog receives the ACTIVE_ALIPAY and ACTIVE_WXPAY flags read from the config.
		uiPaymentDialog = new UIPaymentDialog(mPayInfo.ACTIVE_ALIPAY , mPayInfo.ACTIVE_WXPAY);
        // Resets the choice so that a method picked for an earlier purchase cannot carry over into
        // this one.
        CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;
        uiPaymentDialog.createPaymentMethodDialog(getPaymentController().getActivity(), event_ok, event_cancel, exec);
	}

	public int CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;

	private boolean isSandboxEnabled(){
		return ChannelStoreManager.GetInstance().isSandboxEnabled();
	}
	
	/**
	 * Gives the sandbox flag as the string "true" or "false" for the debug_sandbox field.
	 */
	private String getSandboxProperty(){
		return isSandboxEnabled() ? "true" : "false";
	}
	
	/**
	 * Turns an order string into request fields for the chosen pay method and sends them. Fields:
	 * 0 purchase ID, 1 name, 2 description, optional 3 consumable flag.
	 */
	public void RequestPurchaseItem(String order)
	{
		if (CurrentPayMethod == UIPayListAdapter.REQUEST_TYPE_NONE)
		{
			getPaymentController().SendPurchaseFailed("RequestPurchaseItem pay method is none", "4000");
        }
        else
        {
            try
            {
            	GLog.Log("BasePaymentNetwork","request purchase:" + order);
            	String[] orderData = order.split(",");
                // With fewer than three fields the first one is still used as the ID in the
                // failure report; "a,b" reports "a".
                if (orderData.length < 3)
                {
                	GLog.Log("BasePaymentNetwork","Error order format error orderData.length < 3 :" + order);
                	getPaymentController().SendPurchaseFailed(orderData[0], "4000");
                }
                else
                {
                	Product payItem = new Product();
                	
                	payItem.PurchaseID = orderData[0];
                	payItem.Name = orderData[1];
                	payItem.Desc = orderData[2];
                	// Only a literal "false" in the fourth field makes the item non-consumable; a
                	// missing field or any other value leaves it consumable.
                	if (orderData.length > 3 && orderData[3].equals("false"))
                	{
                		payItem.IsConsumable = false;
                	}
                	else
                	{
                		payItem.IsConsumable = true;
                	}
                	//临时变量保存IsConsumable，作为是否允许恢复未消耗的内购的依据
                	mIsConsumable = payItem.IsConsumable;
                    GLog.Log("BasePaymentNetwork", "IsConsumable:" + payItem.IsConsumable);
                    
                	// Send request
                	Map<String, String> requestInfo = new HashMap<String, String>();
                    requestInfo.put("channeltag", "pujia8");
                    // package and bundle_id both carry the game's bundle ID.
                    requestInfo.put("package", (getPaymentController().getGameCenter().getBundleID()));
                    requestInfo.put("bundle_id", (getPaymentController().getGameCenter().getBundleID()));
                    requestInfo.put("purchaseid", payItem.PurchaseID);

                    requestInfo.put("imei", mIMEI);
                    requestInfo.put("state", "dopurchase");
                    requestInfo.put("debug_sandbox", getSandboxProperty());

                    switch (CurrentPayMethod)
                    {
                        case UIPayListAdapter.REQUEST_TYPE_ALIPAY:
                            {
                            	requestInfo.put("appid", mPayInfo.ALIPAY_APP_ID);
                            	requestInfo.put("channel", mPayInfo.SUB_CHANNEL_ID);
                            	requestInfo.put("paymethod", "alipay");
                                break;
                            }
                        case UIPayListAdapter.REQUEST_TYPE_WXPAY:
                            {
                                requestInfo.put("appid", mPayInfo.WXPAY_APP_ID);
                                requestInfo.put("channel", mPayInfo.SUB_CHANNEL_ID);
                                requestInfo.put("paymethod", "wxpay");
                                break;
                            }
                        // Any method other than the two known ones sends the literal string "null"
                        // as appid and "unknown" as paymethod.
                        default:
                            {
                            	requestInfo.put("appid", "null");
                            	requestInfo.put("channel", mPayInfo.SUB_CHANNEL_ID);
                            	requestInfo.put("paymethod", "unknown");
                                break;
                            }
                    }
                    requestInfo.put("subject", payItem.Name);
                    if (payItem.IsConsumable)
                    {
                    	requestInfo.put("consumable", "true");
                    }
                    else
                    {
                    	requestInfo.put("consumable", "false");
                    }
                    requestPayItem (requestInfo);
                }
            }
            catch(Exception ex)
            {
            	GLog.Log("BasePaymentNetwork", ex.toString());
            }
        }
	}

	/**
	 * Sends the request map; the callback below reports each reply to the controller with
	 * mPurchaseID.
	 */
	private void requestPayItem (final Map<String, String> requestInfo){
		SendJsonRequest(requestInfo, new INetworkEventCallback()
		{
			@Override
			public void OnSuccess (Map<String,String> args)
			{
				if (args == null)
                {
					GLog.LogError("BasePaymentNetwork", "PaymentNetwork.RequestPurchaseOrder return a null arg.Cancalled");
                }
                else
                {
                	if (args.containsKey("result"))
                    {
                    	String result = args.get("result");
                    	// Decode
                    	TradeData tradeData = new TradeData();
						tradeData.ParseTradeData(result);
						// Checked in order: an invalid reply fails with code 4000. A reply with
						// haspurchased "true" for a non-consumable item that has a trade number is
						// restored without paying. Otherwise paymethod selects Alipay or WeChat
						// Pay, and anything else fails with code 6002.
						if (tradeData.isVaild == false)
                    	{
                    		getPaymentController().SendPurchaseFailed(mPurchaseID, "4000");
                    	}
						else if(tradeData.haspurchased.equals("true") &&
								mIsConsumable == false && tradeData.tradeno != null){
							//已购买过的非消耗内购，直接为用户恢复
							final String fTradeNo = tradeData.tradeno;
							((PaymentController)getPaymentController()).setCurrentTradeNo(fTradeNo);

							// For a restore the trade number is stored first; SendProcessPurchase
							// runs with code 9000 only when the user confirms the alert.
							getPaymentController().getGameCenter().getStoreManager()
							.ShowAlartDialog(
									"内购恢复成功",
									"您已经购买过这项内购买道具了，无需再次付款。\n我们会为您直接恢复这件内购道具。",
									new GDialogCallback() {
										@Override
										public void Execute() {
											getPaymentController().SendProcessPurchase(mPurchaseID, "9000", fTradeNo);
										}
									});
							
						}
						else if (tradeData.paymethod.equals("alipay"))
                    	{	
                    		// The server sends the order info as Base64. The trade is reported
                    		// with SendRequestPurchase before the fragment starts the payment.
                    		String pOrderInfo = Utility.DecodeBase64(tradeData.value);
                    		String pTradeNo = tradeData.tradeno;
                    		( (PaymentController)getPaymentController() ).setCurrentTradeNo(pTradeNo);
                    		getPaymentController().SendRequestPurchase(pTradeNo, mPurchaseID, tradeData.price, "alipay");
                    		mAlipayFragment.ExecutePay(pOrderInfo, mPurchaseID, pTradeNo);                   	                  	
                    	}
	                    else if (tradeData.paymethod.equals("wxpay"))
	                    {
	                    	// Same steps as the Alipay branch, using the WeChat Pay fragment and
	                    	// the method name "wxpay".
	                    	String pOrderInfo = Utility.DecodeBase64(tradeData.value);
	                		String pTradeNo = tradeData.tradeno;
	                		( (PaymentController)getPaymentController() ).setCurrentTradeNo(pTradeNo);
	                		getPaymentController().SendRequestPurchase(pTradeNo,  mPurchaseID, tradeData.price, "wxpay");
	                		mWxpayFragment.ExecutePay(pOrderInfo, mPurchaseID, pTradeNo);
	                    }
	                    else
	                    {
	                        getPaymentController().SendPurchaseFailed(mPurchaseID, "6002");
	                    }
                    }
                    else
                    {
                    	GLog.LogError("BasePaymentNetwork", "PaymentNetwork.RequestPurchaseOrder doesn't contains a keycalled <result>");
                    	getPaymentController().SendPurchaseFailed(mPurchaseID, "4000");
                    }
                }
			}

			@Override
			public void OnFail (Map<String,String> args)
			{
				GLog.LogError("BasePaymentNetwork", "PaymentNetwork.requestPayItem returns a failure result");
				// Passes the server's "code" value through as the failure code.
				getPaymentController().SendPurchaseFailed(mPurchaseID, args.get("code"));
			}
		});
	}
}
