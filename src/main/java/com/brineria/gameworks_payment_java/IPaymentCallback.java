package com.brineria.gameworks_payment_java;

/**
 * The game's side of the payment events.
 */
public interface IPaymentCallback {
	void OnProcessPurchaseCallback(String result);
	void OnPurchaseFailedCallback(String result);
	void OnRestoreCallback(String result);
	void OnRequestPurchaseCallback(String result);
	void OnPriceGetCallback(String result);
}
