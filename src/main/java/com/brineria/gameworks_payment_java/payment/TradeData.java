/*
 * Parses a trade reply from the payment server into public fields; isVaild is true only when the
 * reply carried a tradeno.
 */
package com.brineria.gameworks_payment_java.payment;

import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

/**
 * The payment server's answer to "dopurchase".
 */
public class TradeData {
	public boolean isVaild = false;
	public String haspurchased = "false";
	public String tradeno;
	public String paymethod;
	public String value;
	public String price;

	public void ParseTradeData(String data) {
		try {
			Map<String, String> trade = Utility.JsonMapConverter(data);
			tradeno = trade.get("tradeno");
			paymethod = trade.get("paymethod");
			value = trade.get("value");
			price = trade.get("price");
			// haspurchased keeps its "false" default when the key is absent.
			if (trade.containsKey("haspurchased"))
				haspurchased = trade.get("haspurchased");
			isVaild = tradeno != null;
		} catch (RuntimeException e) {
			// Malformed JSON throws before any field is set, so the other fields keep their
			// previous values.
			GLog.LogError("TradeData", "not a trade: " + data);
			isVaild = false;
		}
	}
}
