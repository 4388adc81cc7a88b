/*
 * Operations a payment-method plugin offers: reporting whether it loaded, binding to a payment
 * controller, taking app and channel ids, and starting a pay.
 */
package com.brineria.channel_pujia8.plugin;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * A payment method's plugin.
 */
public interface IPaymentFragment {
	boolean IsPluginLoaded();
	void InitPlugin(BasePaymentController parent);
	void SetEnvironment(String app_id, String channel_id);
	void ExecutePay(String orderInfo, String purchaseID, String tradeNo);
}
