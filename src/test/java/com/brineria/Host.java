package com.brineria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brineria.gamweorks_payment_java.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's main activity under Robolectric, with Cordova loading PujiaPay from config.xml; the
 * web view records what the plugins answer instead of handing it to a page.
 */
public class Host extends MainActivity {
	public final Map<String, PluginResult> results = new HashMap<>();
	private int nextCallback;

	/** Starts a new host; the singletons of an earlier one are dropped first. */
	public static Host start() throws Exception {
		for (Class<?> c : new Class<?>[] {com.brineria.cordova.pujiapay.PayManager.class, com.brineria.cordova.pujiapay.IAPFragment.class,
				com.brineria.cordova.pujiapay.AnalyticsManager.class, com.brineria.gameworks_payment_java.ChannelStoreManager.class}) {
			Field instance = c.getDeclaredField("Instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		idle();
		return host;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected CordovaWebView makeWebView() {
		return new CordovaWebViewImpl(makeWebViewEngine()) {
			@Override
			public void sendPluginResult(PluginResult result, String callbackId) {
				results.put(callbackId, result);
			}
		};
	}

	/** Sends an action as cordova.exec does; returns its callback id. */
	public String exec(String action, String argsJson) {
		String callbackId = "PujiaPay" + (++nextCallback);
		appView.getPluginManager().exec("PujiaPay", action, callbackId, argsJson);
		idle();
		return callbackId;
	}

	/** Waits up to 20 s for the answer to a callback id, running the main looper meanwhile. */
	public PluginResult await(String callbackId) throws InterruptedException {
		for (int i = 0; i < 400 && !results.containsKey(callbackId); i++) {
			Thread.sleep(50);
			idle();
		}
		return results.get(callbackId);
	}
}
