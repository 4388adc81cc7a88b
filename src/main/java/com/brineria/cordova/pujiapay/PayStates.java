/*
 * Map keys and tag values shared by IAPFragment, which builds the event maps, and PayManager,
 * which dispatches on the tag.
 */
package com.brineria.cordova.pujiapay;

public class PayStates {
    public static final String TAG = "tag";
    public static final String RESULT = "result";

    public static final String STATE_SUCCESS = "onPurchaseSuccess";
    public static final String STATE_FAIL = "onPurchaseFail";
    public static final String STATE_REQPURCHASING = "onReqPurchasing";
    public static final String STATE_REQPRICE = "onReqPrice";
    public static final String STATE_RESTORE = "onRestore";
}
