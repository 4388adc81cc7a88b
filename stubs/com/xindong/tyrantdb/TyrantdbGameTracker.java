package com.xindong.tyrantdb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TapDB analytics SDK's tracker, which no registry serves: the members that
 * AnalyticsManager calls, each recording its event with its values as a log line (tag
 * TyrantdbGameTracker) instead of sending it.
 */
public class TyrantdbGameTracker {
	public static final String TAG = "TyrantdbGameTracker";

	public enum TGTUserType { TGTTypeRegistered }

	public enum TGTUserSex { TGTSexUnknown }

	private static void record(String event, Object... values) {
		StringBuilder line = new StringBuilder(event);
		for (Object value : values)
			line.append(' ').append(value);
		Log.i(TAG, line.toString());
	}

	public static void init(Context context, String appId, String channel, String version, boolean requestPermission) {
		record("init", appId, channel, version, requestPermission);
	}

	public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
		record("setUser", userId, userType, userSex, userAge, userName);
	}

	public static void onChargeRequest(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
		record("onChargeRequest", orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
	}

	public static void onChargeSuccess(String orderId) {
		record("onChargeSuccess", orderId);
	}

	public static void onChargeFail(String orderId, String reason) {
		record("onChargeFail", orderId, reason);
	}

	public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
		record("onChargeOnlySuccess", orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
	}
}
