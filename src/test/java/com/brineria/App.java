package com.brineria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gamweorks_payment_java.MainActivity;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import paymentserver.PaymentServer;

/**
 * The app's main activity under Robolectric, with Cordova loading PujiaPay from config.xml, and
 * the page's side of Cordova's bridge: exec sends what cordova.exec sends, await reads the answer
 * as the page would ("success:..." or "error:...").
 */
public class App {
	public final Activity activity;
	private final ExposedJsApi bridge;
	private final int secret;
	public final Map<String, String> answers = new HashMap<>();
	private int nextCallback;

	/** Opens the main activity; the singletons of an earlier app in this process are dropped first. */
	public static App open(Intent intent) throws Exception {
		// Each of these keeps its singleton in a static field named Instance; clearing them gives
		// every App fresh state.
		for (Class<?> c : new Class<?>[] {com.brineria.cordova.pujiapay.PayManager.class, com.brineria.cordova.pujiapay.IAPFragment.class,
				com.brineria.cordova.pujiapay.AnalyticsManager.class, com.brineria.gameworks_payment_java.ChannelStoreManager.class}) {
			Field instance = c.getDeclaredField("Instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// A given intent must name its component; the activity class is taken from it.
		Class<? extends Activity> main = intent == null ? MainActivity.class : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return new App(Robolectric.buildActivity(main, intent).setup().get());
	}

	/** Starts the payment server stand-in at the address that gamepayConf.json gives. */
	public static PaymentServer startServer() throws Exception {
		String address = Utility.JsonMapConverter(Utility.ReadTextFileFromAssets(RuntimeEnvironment.getApplication(), "gamepayConf.json")).get("PAYMENT_SERVER_URL");
		return new PaymentServer(new URL(address).getPort());
	}

	/** Has the stand-in create a trade for this device and, when paid, take the provider's notice of it; returns its trade number. */
	public static String trade(PaymentServer server, String purchaseID, boolean paid) {
		String tradeNo = server.answer(Map.of("state", "dopurchase", "purchaseid", purchaseID, "paymethod", "alipay", "imei", Utility.GetFakeDeviceCRC())).get("tradeno");
		if (paid)
			server.answer(Map.of("state", "notify", "tradeno", tradeNo));
		return tradeNo;
	}

	public static App open() throws Exception {
		return open(null);
	}

	private App(Activity activity) {
		this.activity = activity;
		idle();
		WebView webView = activity.findViewById(100); // the id CordovaActivity gives its web view
		JsPromptResult prompt = new JsPromptResult(result -> { });
		// The gap_init prompt is how Cordova's page gets the bridge secret; every exec and
		// retrieve must pass it back.
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", prompt);
		secret = Integer.parseInt(prompt.getStringResult());
		bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends an action to PujiaPay as cordova.exec does; returns its callback id. */
	public String exec(String action, String argsJson) throws Exception {
		// Ids count up from PujiaPay1 in each App, which is why the tests await "PujiaPay1" for
		// the first exec.
		String callbackId = "PujiaPay" + (++nextCallback);
		read(bridge.exec(secret, "PujiaPay", action, callbackId, argsJson)); // answers given at once come back here
		idle();
		return callbackId;
	}

	/** Reads the bridge's queue: each message is "<length> <S|F><keep><status> <callbackId> <type><payload>". */
	private void read(String queue) {
		for (int at = 0; queue != null && at < queue.length(); ) {
			int space = queue.indexOf(' ', at);
			// The length counts from after the space: "17 S01 PujiaPay1 sok" has space at 2 and
			// end 3 + 17 = 20, giving ["S01", "PujiaPay1", "sok"] and the answer "success:ok".
			int end = space + 1 + Integer.parseInt(queue.substring(at, space));
			String[] message = queue.substring(space + 1, end).split(" ", 3);
			answers.put(message[1], (message[0].startsWith("S") ? "success:" : "error:") + message[2].substring(1));
			at = end;
		}
	}

	/** The answer to a callback id, waiting up to 20 s for it while the main looper runs; null if none came. */
	public String await(String callbackId) throws Exception {
		// 400 rounds with a 50 ms sleep give the 20 s.
		for (int i = 0; i < 400 && !answers.containsKey(callbackId); i++) {
			idle();
			// Answers that come later wait in the bridge's queue until read.
			read(bridge.retrieveJsMessages(secret, false));
			if (!answers.containsKey(callbackId))
				Thread.sleep(50);
		}
		return answers.get(callbackId);
	}
}
