/*
 * Result of a payment-server request; BasePaymentNetwork calls exactly one method per request.
 */
package com.brineria.gameworks_payment_java.payment;

import java.util.Map;

public interface INetworkEventCallback {
	void OnSuccess(Map<String, String> args);
	void OnFail(Map<String, String> args);
}
