package com.brineria.gamweorks_payment_java.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brineria.gameworks_payment_java.ChannelStoreManager;

/**
 * WeChat answers a payment by starting this activity; the payment controller's WxpayHandler reads
 * the answer and finishes it.
 */
public class WXPayEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs ChannelStoreManager already initialised; the controller reads the result and
		// finishes this activity.
		ChannelStoreManager.GetInstance().GetPaymentController().WxpayActivityonCreate(this, getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent on WeChat's newest answer rather than the one that first started the
		// activity.
		setIntent(intent);
		ChannelStoreManager.GetInstance().GetPaymentController().WxpayActivityonNewIntent(intent);
	}
}
