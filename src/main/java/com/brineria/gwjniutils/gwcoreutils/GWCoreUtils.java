package com.brineria.gwjniutils.gwcoreutils;

import java.util.Locale;

public class GWCoreUtils {
	/**
	 * The device's current locale.
	 */
	public static Locale getSystemLanguage() {
		// Follows Locale.setDefault, which the tests use to switch labels.
		return Locale.getDefault();
	}
}
