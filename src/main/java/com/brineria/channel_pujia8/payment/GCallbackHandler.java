/*
 * Callback contract: register under a string id, then execute with an int result.
 */
package com.brineria.channel_pujia8.payment;

public interface GCallbackHandler {
	abstract void Register(String _id);
	abstract void Execute(int _result);
}
