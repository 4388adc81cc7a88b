/*
 * One product's price and currency as strings, keyed by product id; the constructor only stores
 * them.
 */
package com.brineria.gameworks_payment_java.payment;

/**
 * One entry of the price table.
 */
public class GProductPrice {
	public String productId;
	public String price;
	public String currency;

	public GProductPrice(String productId, String price, String currency) {
		this.productId = productId;
		this.price = price;
		this.currency = currency;
	}
}
