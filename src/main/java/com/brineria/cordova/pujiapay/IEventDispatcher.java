/*
 * Receives payment event maps keyed by PayStates.TAG and PayStates.RESULT.
 */
package com.brineria.cordova.pujiapay;

import java.util.Map;

public interface IEventDispatcher {
    public void onRecivevEvent(Map<String, String> msg);
}
