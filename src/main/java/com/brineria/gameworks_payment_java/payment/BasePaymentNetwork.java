/*
 * Sends JSON requests to the payment server over HTTP. The server address is read once, in the
 * constructor, from the controller's activity's assets, so that activity must already exist. Each
 * request is serialised, posted from a new thread, and its outcome handed to the callback:
 * OnSuccess with the raw body under "result", or OnFail with code 6002 for any exception or for a
 * status of 400 or more.
 */
package com.brineria.gameworks_payment_java.payment;

import android.os.Handler;
import android.os.Looper;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the payment server, whose address is PAYMENT_SERVER_URL in the asset gamepayConf.json.
 * Requests go out off the UI thread; answers come back on the main thread.
 */
public class BasePaymentNetwork {
	public static final String DEBUG_TAG = "BasePaymentNetwork";
	private BasePaymentController mPaymentController;
	private String mServerAddress;

	public BasePaymentNetwork(BasePaymentController paymentController) {
		mPaymentController = paymentController;
		// A missing asset gives an empty map and a null address, which makes every later send fail
		// in new URL and end in OnFail; malformed JSON makes the constructor throw.
		mServerAddress = Utility.JsonMapConverter(
				Utility.ReadTextFileFromAssets(paymentController.getActivity(), "gamepayConf.json")).get("PAYMENT_SERVER_URL");
	}

	public BasePaymentController getPaymentController() {
		return mPaymentController;
	}

	public void RequestProductPrice(INetworkEventCallback callback) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("state", "getprice");
		request.put("package", getPaymentController().getGameCenter().getBundleID());
		SendJsonRequest(request, callback);
	}

	public void RequestNonConsumables(INetworkEventCallback callback) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("state", "restore");
		request.put("package", getPaymentController().getGameCenter().getBundleID());
		request.put("imei", getPaymentController().GetFakeDeviceCRC());
		SendJsonRequest(request, callback);
	}

	public void SendJsonRequest(final Map<String, String> request, final INetworkEventCallback callback) {
		// Serialised before the thread starts, so changing the map afterwards does not alter what
		// is sent.
		final String body = Utility.JsonSerialize(request, false);
		// Bound to the main looper whatever thread calls, so callbacks always run on the main
		// thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> answer = new HashMap<String, String>();
				boolean ok = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mServerAddress).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					// setDoOutput makes HttpURLConnection use POST.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes(StandardCharsets.UTF_8));
					out.close();
					// Statuses of 400 and above skip the body and, with ok still false, end in
					// OnFail.
					if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream text = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0; )
							text.write(buffer, 0, n);
						in.close();
						answer.put("result", text.toString("UTF-8"));
						ok = true;
					}
					connection.disconnect();
				} catch (Exception e) {
					GLog.LogError(DEBUG_TAG, "payment server not reached: " + e);
				}
				if (!ok)
					answer.put("code", "6002");
				// A final copy, because the posted Runnable can only capture final or effectively
				// final locals.
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success)
							callback.OnSuccess(answer);
						else
							callback.OnFail(answer);
					}
				});
			}
		}).start();
	}
}
