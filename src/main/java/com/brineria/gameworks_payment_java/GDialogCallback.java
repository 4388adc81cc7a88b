package com.brineria.gameworks_payment_java;

/**
 * OK action of an alert.
 */
public interface GDialogCallback {
	/**
	 * Runs on the UI thread, when the alert's OK button is clicked.
	 */
	void Execute();
}
