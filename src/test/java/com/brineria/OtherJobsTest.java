/*
 * Robolectric tests of the jobs besides paying: PujiaPay's alert and its answer to an unknown
 * action, charge events reaching the tracker log, the splash screen's timing, image and back key,
 * and the channel adapter's identity and key handling.
 */
package com.brineria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brineria.channel_pujia8.ChannelSDK_pujia8;
import com.brineria.cordova.pujiapay.AnalyticsManager;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_splash.SplashActivity;
import com.brineria.gamweorks_payment_java.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
	@Test
	public void alertShowsTheTextAndAnswersOk() throws Exception {
		App app = App.open();
		// alert answers success:ok and shows the given text as the message under the fixed title
		// 提示.
		assertEquals("success:ok", app.await(app.exec("alert", "[\"hello\"]")));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(alert).getTitle());
		assertEquals("hello", shadowOf(alert).getMessage());
	}

	@Test
	public void anUnknownActionIsInvalid() throws Exception {
		App app = App.open();
		// An action PujiaPay does not handle, here refund, is refused with error "Invalid action".
		assertEquals("error:Invalid action", app.await(app.exec("refund", "[]")));
	}

	@Test
	public void chargeEventsReachTheTrackerWithTheAmountInFen() throws Exception {
		App app = App.open();
		app.exec("init", "[]");
		// Drops init's own log lines so only the events below are compared, in call order.
		ShadowLog.clear();
		AnalyticsManager analytics = AnalyticsManager.GetInstance();
		// Amounts reach the tracker multiplied by 100 with the fraction dropped: 6.0 becomes 600,
		// and 0.299 becomes 29 (29.9 truncated), not 30.
		analytics.onChargeRequest("o1", "gem_small", 6.0f, "CNY", "alipay");
		analytics.onChargeRequest("o2", "gem_tiny", 0.299f, "CNY", "wxpay");
		analytics.onChargeSuccess("o1");
		analytics.onChargeFail("o2", "6001");
		analytics.onChargeOnlySuccess("o3", "remove_ads", "CNY", "alipay");
		List<String> events = ShadowLog.getLogsForTag("TyrantdbGameTracker").stream().map(log -> log.msg).collect(Collectors.toList());
		assertEquals(List.of("onChargeRequest o1 gem_small 600 CNY 1 alipay", "onChargeRequest o2 gem_tiny 29 CNY 1 wxpay",
				"onChargeSuccess o1", "onChargeFail o2 6001", "onChargeOnlySuccess o3 remove_ads 1 CNY 1 alipay"), events);
	}

	/**
	 * Starts the splash as the launcher would; setup runs create, start and resume.
	 */
	SplashActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void splashShowsItsImageSwallowsBackAndOpensTheJumpActivity() {
		SplashActivity splash = launch();
		ImageView image = splash.findViewById(com.brineria.gamweorks_payment_java.R.id.splashView);
		// The splash image is a bitmap 240 pixels wide.
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Back is consumed: onKeyDown returns true.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// The jump happens at 3 s: nothing has started after 2900 ms, and 100 ms more starts
		// MainActivity and finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutAJumpActivityStays() throws Exception {
		// Removes gameworks_jump_activity from the app's manifest meta-data; without it the splash
		// starts nothing and stays open even after 5 s.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.remove("gameworks_jump_activity");
		SplashActivity splash = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void channelAdapterNamesItselfAndSwallowsBack() throws Exception {
		// A bare, never-initialised manager is enough for the name, version, intent and key
		// answers; with no activity the intent is null.
		ChannelSDK_pujia8 channel = new ChannelSDK_pujia8();
		channel.Initalize(new ChannelStoreManager());
		assertEquals("pujia8", channel.getChannelName());
		assertEquals("0.2", channel.getChannelVersion());
		assertNull(channel.getIntent());
		assertTrue(channel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_MENU, null));

		App app = App.open();
		app.exec("init", "[]");
		// Intent does not override equals, so this checks that after init the channel returns the
		// activity's very own intent object.
		assertEquals(app.activity.getIntent(), ChannelStoreManager.GetInstance().GetPaymentController().getGameCenter().getIntent());
	}
}
