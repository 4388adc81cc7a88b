package com.brineria.gamweorks_payment_java;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's main activity, as Cordova's app template has it: Cordova loads the plugins of
 * res/xml/config.xml, PujiaPay among them.
 */
public class MainActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// launchUrl comes from config.xml, which super.onCreate reads, so this call must come
		// after it.
		loadUrl(launchUrl);
	}
}
