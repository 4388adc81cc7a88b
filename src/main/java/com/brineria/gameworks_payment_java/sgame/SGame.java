/*
 * Hashes the app's first signing certificate with SHA-1, logs the result as uppercase hex and
 * returns it.
 */
package com.brineria.gameworks_payment_java.sgame;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.brineria.gameworks_payment_java.utility.GLog;

import java.security.MessageDigest;

public class SGame {
	public static final String DEBUG_TAG = "SGame";

	/**
	 * SHA-1 of the app's signing certificate in hex, logged; "" when the app has none.
	 */
	public static String getFingerprint(Activity activity) {
		StringBuilder hex = new StringBuilder();
		try {
			Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				// Each byte gives two hex digits, a byte of -1 giving FF, so a full digest is 40
				// characters.
				for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()))
					hex.append(String.format("%02X", b));
			}
		} catch (Exception e) {
			// Failures are only logged; whatever hex was built so far is still logged and
			// returned.
			GLog.LogError(DEBUG_TAG, "no fingerprint: " + e);
		}
		GLog.Log(DEBUG_TAG, "fingerprint:" + hex);
		return hex.toString();
	}
}
