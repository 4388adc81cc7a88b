/*
 * Checks that PujiaPay's init attaches the payment fragment, loads the channel's WeChat settings
 * and starts analytics for this device's user.
 */
package com.brineria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.cordova.pujiapay.IAPFragment;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	@Test
	public void initSetsUpPaymentAndAnalytics() throws Exception {
		App app = App.open();
		app.exec("init", "[]");

		IAPFragment fragment = IAPFragment.GetInstance();
		// The fragment must be attached to the activity under its DEBUG_TAG and be the same object
		// the singleton returns.
		assertSame(fragment, app.activity.getFragmentManager().findFragmentByTag(IAPFragment.DEBUG_TAG));
		assertTrue(fragment.isLoaded());
		assertEquals("wx0000000000000000", ((PaymentController) ChannelStoreManager.GetInstance().GetPaymentController()).getWxpayAppID());
		// The tracker's user id is "android" plus the device CRC, so a CRC of 1234567 gives
		// android1234567.
		String user = "android" + Utility.GetFakeDeviceCRC();
		// Analytics is observed only through log lines under the TyrantdbGameTracker tag.
		assertTrue(ShadowLog.getLogsForTag("TyrantdbGameTracker").stream()
				.anyMatch(log -> log.msg.equals("init tapdb-placeholder-appid pujia8 0.2 true")));
		assertTrue(ShadowLog.getLogsForTag("TyrantdbGameTracker").stream()
				.anyMatch(log -> log.msg.startsWith("setUser " + user + " TGTTypeRegistered")));
	}
}
