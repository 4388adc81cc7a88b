package com.brineria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brineria.gameworks_splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import paymentserver.PaymentServer;

/**
 * The start (README): the payment server stand-in, then the app from its launcher under
 * Robolectric; prints what PujiaPay answers to init and request_price, then stops the stand-in.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		PaymentServer server = App.startServer();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
			// The splash opens the next activity after 3 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("splash opened " + next.getComponent().getClassName());
			App app = App.open(next);
			// init's callback id is kept so its answer can be read after request_price's.
			String init = app.exec("init", "[]");
			System.out.println("request_price -> " + app.await(app.exec("request_price", "[]")));
			System.out.println("init -> " + app.await(init));
		} finally {
			// Stopped even when a step throws, so the port is free for the next run.
			server.stop();
		}
	}
}
