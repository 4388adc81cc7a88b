/*
 * Static helpers for the payment code: UTF-8 text from assets, Gson-based JSON writing and
 * reading, a CRC32 device id built from build fields, and Base64 decoding to UTF-8 text.
 */
package com.brineria.gameworks_payment_java.utility;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class Utility {
	public static final String DEBUG_TAG = "Utility";

	/**
	 * The asset's text, or "" when it can't be read.
	 */
	public static String ReadTextFileFromAssets(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				text.write(buffer, 0, n);
			in.close();
			return text.toString("UTF-8");
		} catch (IOException e) {
			GLog.LogError(DEBUG_TAG, "cannot read asset " + name + ": " + e);
			return "";
		}
	}

	public static <T> T JsonDeserialize(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	public static String JsonSerialize(Object value, boolean prettyPrint) {
		GsonBuilder builder = new GsonBuilder();
		if (prettyPrint)
			builder.setPrettyPrinting();
		return builder.create().toJson(value);
	}

	/**
	 * A JSON object as a map of strings; empty text gives an empty map, malformed JSON throws
	 * com.google.gson.JsonSyntaxException.
	 */
	public static Map<String, String> JsonMapConverter(String json) {
		// Values are read as strings, so {"price":6} gives "6" and booleans become "true" or
		// "false"; a nested object or array throws JsonSyntaxException.
		Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
		// fromJson yields null for empty text; mapping that to an empty map lets callers call get
		// without a null check.
		return map != null ? map : new HashMap<String, String>();
	}

	/**
	 * A stable id of this device: the CRC32 of its build fields.
	 */
	public static String GetFakeDeviceCRC() {
		CRC32 crc = new CRC32();
		// Built only from build constants, so devices with identical build fields share one value.
		crc.update((Build.BRAND + Build.MANUFACTURER + Build.MODEL + Build.DEVICE + Build.PRODUCT + Build.HARDWARE + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8));
		// getValue is the unsigned 32-bit CRC held in a long, so the text runs from 0 to
		// 4294967295 without a sign.
		return Long.toString(crc.getValue());
	}

	public static String DecodeBase64(String text) {
		// Malformed Base64 throws IllegalArgumentException.
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
