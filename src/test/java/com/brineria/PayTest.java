/*
 * End-to-end tests of PujiaPay's pay action in the Robolectric app, run against the PaymentServer
 * that App.startServer starts. A test sends pay, picks a method in the dialog or cancels it, and
 * reads the answer under PujiaPay1, PujiaPay2 and so on, as "success:<id>,<tradeNo>," or
 * "error:<id>,<code>". Installed Alipay and WeChat apps are packages the tests add to
 * Robolectric's package manager, and WeChat's verdict arrives by starting WXPayEntryActivity.
 */
package com.brineria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.brineria.channel_pujia8.R;
import com.brineria.channel_pujia8.payment.GCallbackHandler;
import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.channel_pujia8.ui.UIPayListAdapter;
import com.brineria.channel_pujia8.ui.UIPaymentDialog;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gamweorks_payment_java.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import paymentserver.PaymentServer;

/** The pay job and WeChat's pay result, through the host and the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	PaymentServer server;
	App app;

	@Before
	public void open() throws Exception {
		server = App.startServer();
		app = App.open();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // Alipay refuses a second pay within 3 s
	}

	@After
	public void stop() {
		server.stop();
		// The locale test changes the JVM-wide default locale; resetting it keeps later tests from
		// running under its last one.
		Locale.setDefault(Locale.US);
	}

	/** Sends pay and returns the method list of the dialog it shows. */
	ListView pay(String purchaseID, String kind) throws Exception {
		// Not awaited: the answer only comes once a method is clicked or the dialog closes, so
		// callers await the id later.
		app.exec("pay", "[\"" + purchaseID + "\",\"" + kind + "\"]");
		return (ListView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	/**
	 * Clicks each row whose adapter entry matches the method constant, then waits for PujiaPay1,
	 * so it only suits the first pay an app receives.
	 */
	String choose(ListView methods, int method) throws Exception {
		for (int i = 0; i < methods.getCount(); i++)
			if (((UIPayListAdapter) methods.getAdapter()).getItemPaymentMethod(i) == method)
				methods.performItemClick(null, i, i);
		return app.await("PujiaPay1");
	}

	String tradeNo() {
		return ((PaymentController) ChannelStoreManager.GetInstance().GetPaymentController()).getCurrentTradeNo();
	}

	/**
	 * Fails if the newest dialog has another title, clicks its OK button, then runs the main
	 * looper so that work queued by the click completes.
	 */
	void clickOk(String title) {
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	@Test
	public void payWithAlipayReachesTheAlipaySdk() throws Exception {
		ListView methods = pay("gem_small", "consumable");
		// Two rows, one for Alipay and one for WeChat Pay.
		assertEquals(2, methods.getCount());
		String answer = choose(methods, UIPayListAdapter.REQUEST_TYPE_ALIPAY);
		// no Alipay app here: the SDK answers a failure status of its own
		assertTrue(answer, answer.matches("error:gem_small,[0-9]+") && !answer.endsWith(",6001") && !answer.endsWith(",6002"));
	}

	@Test
	public void payWithTheAlipayAppSucceeds() throws Exception {
		// Registers a package under the Alipay app's name and binds its pay service to AlipayApp,
		// so the Alipay SDK's service call reaches pay02 below.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		alipay.versionCode = 73;
		alipay.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(alipay.packageName, "com.alipay.android.app.MspService"), new AlipayApp());
		String answer = choose(pay("gem_small", "consumable"), UIPayListAdapter.REQUEST_TYPE_ALIPAY);
		// The server's trade number sits between the purchase id and an empty last field.
		assertEquals("success:gem_small," + tradeNo() + ",", answer);
	}

	@Test
	public void payWithWechatPayAndNoWechatAppAlertsAndFails() throws Exception {
		// With no WeChat package installed, the pay ends in 4000 and leaves an alert titled 很抱歉.
		assertEquals("error:gem_small,4000", choose(pay("gem_small", "consumable"), UIPayListAdapter.REQUEST_TYPE_WXPAY));
		assertEquals("很抱歉", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void payFailsWhenCancelledUnknownOrTheServerIsDown() throws Exception {
		pay("gem_small", "consumable");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("error:gem_small,6001", app.await("PujiaPay1"));

		// Each further pay in this app takes the next callback id, so these answer on PujiaPay2 to
		// PujiaPay4.
		pay("gem_large", "consumable");
		ShadowDialog.getLatestDialog().cancel(); // back key or a touch outside
		assertEquals("error:gem_large,6001", app.await("PujiaPay2"));

		ListView methods = pay("no_such_item", "consumable");
		// Row 0 is Alipay; a purchase id the server does not know ends in 4000.
		methods.performItemClick(null, 0, 0);
		assertEquals("error:no_such_item,4000", app.await("PujiaPay3"));

		// With the server down the trade request cannot connect, BasePaymentNetwork answers OnFail
		// with 6002, and the pay reports that code.
		server.stop();
		methods = pay("gem_small", "consumable");
		methods.performItemClick(null, 0, 0);
		assertEquals("error:gem_small,6002", app.await("PujiaPay4"));
	}

	@Test
	public void paySucceedsWhenTheResultCarriesNoTradeNumber() throws Exception {
		pay("gem_small", "consumable");
		// An empty trade number passed straight to SendProcessPurchase stays empty, so the answer
		// ends in two commas.
		ChannelStoreManager.GetInstance().GetPaymentController().SendProcessPurchase("gem_small", "9000", "");
		assertEquals("success:gem_small,,", app.await("PujiaPay1"));
	}

	@Test
	public void payForAPaidNonConsumableRestoresIt() throws Exception {
		// Before pay, the server records a paid remove_ads trade for this device's CRC.
		String paid = App.trade(server, "remove_ads", true);
		ListView methods = pay("remove_ads", "non-consumable");
		methods.performItemClick(null, 0, 0);
		// Polls for up to 5 s, 100 rounds of 50 ms, running the main looper each round, because
		// the server reply arrives from a worker thread.
		for (int i = 0; i < 100 && !"内购恢复成功".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()); i++) {
			Thread.sleep(50);
			App.idle();
		}
		clickOk("内购恢复成功");
		// The answer carries the earlier paid trade's number rather than a new one.
		assertEquals("success:remove_ads," + paid + ",", app.await("PujiaPay1"));
	}

	@Test
	public void methodDialogListsTheEnabledMethodsByLocale() throws Exception {
		List<String> labels = new ArrayList<>();
		// Labels follow the default locale when the adapter is built: zh_CN gives simplified text,
		// zh_TW and zh_HK both give traditional text, and en_US gives uppercase English.
		for (Locale locale : new Locale[] {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("zh", "HK"), Locale.US}) {
			Locale.setDefault(locale);
			UIPayListAdapter adapter = new UIPayListAdapter(app.activity, true, true);
			for (int i = 0; i < adapter.getCount(); i++)
				labels.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.list_item_info)).getText().toString());
		}
		assertEquals(List.of("支付宝", "微信支付", "支付寶", "微信支付", "支付寶", "微信支付", "ALIPAY", "WECHAT PAY"), labels);
		assertEquals(1, new UIPayListAdapter(app.activity, false, true).getCount());

		String[] cancelled = new String[1];
		// With both flags false the callback gets Execute(-1) before createPaymentMethodDialog
		// returns, as the assertion runs without idling the looper.
		new UIPaymentDialog(false, false).createPaymentMethodDialog(app.activity, null, new GCallbackHandler() {
			public void Register(String id) { }
			public void Execute(int result) { cancelled[0] = "cancel " + result; }
		}, null);
		assertEquals("cancel -1", cancelled[0]);

		new UIPaymentDialog(true, false).createPaymentMethodDialog(app.activity, null, null, null);
		ShadowDialog.getLatestDialog().cancel(); // back key or a touch outside, with no callbacks given
		App.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Plays an installed WeChat, sends pay with WeChat Pay, and returns WeChat's pay activity's request. */
	Intent payWithWechatApp() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The WeChat SDK checks the installed package's signature, so the expected value is copied
		// from the SDK's WX_APP_SIGNATURE field by reflection.
		wechat.signatures = new Signature[] {new Signature((String) ReflectionHelpers.getStaticField(
				Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		wechat.applicationInfo.metaData = new Bundle();
		// The SDK reads these meta-data keys: the open SDK version WeChat supports and the pay
		// activity class to start.
		wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
		wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		pay("gem_small", "consumable").performItemClick(null, 1, 1);
		Intent request = null;
		// Polls for up to 10 s, 200 rounds of 50 ms: the trade comes from the server on a worker
		// thread before WeChat's activity is started.
		for (int i = 0; i < 200 && request == null; i++) {
			Thread.sleep(50);
			App.idle();
			request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return request;
	}

	/** Starts the app's WXPayEntryActivity with WeChat's answer, as WeChat does; returns whether it finished. */
	boolean wechatAnswers(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		// These extras let the SDK accept the intent as coming from WeChat; the checksum comes
		// from the SDK's own routine over the same version and package.
		Intent intent = new Intent(app.activity, WXPayEntryActivity.class).putExtras(answer)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_sdkVersion", Build.SDK_INT)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, "com.tencent.mm"));
		// setup runs onCreate, which hands the intent to the payment controller; true means the
		// activity then finished itself.
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing();
	}

	@Test
	public void payWithTheWechatAppSendsTheOrderAndWechatsAnswerCompletesIt() throws Exception {
		Intent request = payWithWechatApp();
		assertEquals("com.tencent.mm", request.getComponent().getPackageName());
		// The prepay id is "wx" plus the trade number, so trade 42 gives wx42.
		assertEquals("wx" + tradeNo(), request.getStringExtra("_wxapi_payreq_prepayid"));

		assertTrue(wechatAnswers(0));
		assertEquals("success:gem_small," + tradeNo() + ",", app.await("PujiaPay1"));
	}

	@Test
	public void wechatsFailuresAnswerTheirCodes() throws Exception {
		int[][] cases = {{-1, 4000}, {-2, 6001}, {-5, 6004}};
		for (int[] c : cases) {
			// A new app per case makes each pay that app's first, so each answer lands on
			// PujiaPay1: errCode -1 gives 4000, -2 gives 6001, and -5 gives 6004.
			app = App.open();
			payWithWechatApp();
			assertTrue(wechatAnswers(c[0]));
			assertEquals("error:gem_small," + c[1], app.await("PujiaPay1"));
		}
	}

	/** The Alipay app's pay service: it pays every order. */
	class AlipayApp extends IAlixPay.Stub {
		/**
		 * Pays every order: status 9000 and a result naming the current trade number.
		 */
		public String pay02(String order, Map extras) {
			return "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"" + tradeNo() + "\"}}}";
		}
		public String Pay(String order) { return null; }
		public String test() { return null; }
		public void registerCallback(IRemoteServiceCallback callback) { }
		public void unregisterCallback(IRemoteServiceCallback callback) { }
		public String prePay(String order) { return null; }
		public void deployFastConnect() { }
		public boolean manager(String arg) { return false; }
		public int getVersion() { return 2; } // 2: pay02
		public void r03(String a, String b, Map c) { }
		public void registerCallback03(IRemoteServiceCallback callback, String a, Map b) { }
	}
}
