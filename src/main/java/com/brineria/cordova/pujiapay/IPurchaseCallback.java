/*
 * Reports the outcome of a payment request as one result string, on success or failure.
 */
package com.brineria.cordova.pujiapay;

public interface IPurchaseCallback {
    public void onSuccess(String result);
    public void onFail(String result);
}
