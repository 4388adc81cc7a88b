package com.brineria;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paymentserver.PaymentServer;

/** request_price and restore_items against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	static final String PRICES = "{'gem_small':{'productId':'gem_small','price':'6','currency':'CNY'},"
			+ "'gem_large':{'productId':'gem_large','price':'30','currency':'CNY'},"
			+ "'remove_ads':{'productId':'remove_ads','price':'12','currency':'CNY'}}";
	PaymentServer server;
	App app;

	@Before
	public void open() throws Exception {
		server = App.startServer();
		app = App.open();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void requestPriceAnswersTheServersTableInCnyAndCachesIt() throws Exception {
		String answer = app.await(app.exec("request_price", "[]"));
		assertEquals(JsonParser.parseString(PRICES), JsonParser.parseString(answer.substring("success:".length())));

		server.stop();
		assertEquals(answer, app.await(app.exec("request_price", "[]")));
	}

	@Test
	public void requestPriceWithTheServerDownAnswersAnEmptyTable() throws Exception {
		server.stop();
		assertEquals("success:{}", app.await(app.exec("request_price", "[]")));
	}

	@Test
	public void restoreItemsAnswersThePaidNonConsumables() throws Exception {
		App.trade(server, "remove_ads", true);
		assertEquals("success:{\"remove_ads\":\"true\"}", app.await(app.exec("restore_items", "[\"remove_ads\"]")));
	}

	@Test
	public void restoreItemsFailsForUnpaidItemsAndWithTheServerDown() throws Exception {
		App.trade(server, "remove_ads", false);
		App.trade(server, "gem_small", true);
		assertEquals("error:{}", app.await(app.exec("restore_items", "[\"remove_ads\"]")));
		App.trade(server, "remove_ads", true);
		assertEquals("error:{\"remove_ads\":\"true\"}", app.await(app.exec("restore_items", "[\"gem_small\"]")));

		server.stop();
		assertEquals("error:{}", app.await(app.exec("restore_items", "[\"remove_ads\"]")));
	}
}
