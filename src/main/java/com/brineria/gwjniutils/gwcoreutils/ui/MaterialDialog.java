/*
 * Fluent wrapper around a single AlertDialog created in the constructor: each setter changes that
 * dialog and returns this for chaining, and show and dismiss act on the same instance.
 */
package com.brineria.gwjniutils.gwcoreutils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message or content view, and text buttons; a button runs its listener,
 * then dismisses the dialog.
 */
public class MaterialDialog {
	private AlertDialog mDialog;

	public MaterialDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
	}

	public MaterialDialog setTitle(String title) {
		mDialog.setTitle(title);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		mDialog.setMessage(message);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * The listener is called without a null check, so a null listener throws NullPointerException
	 * when its button is clicked.
	 */
	private MaterialDialog setButton(final int which, String text, final View.OnClickListener listener) {
		mDialog.setButton(which, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button) {
				// The clicked button's view is looked up by the same BUTTON_ constant that
				// AlertDialog passes to onClick.
				listener.onClick(mDialog.getButton(button));
			}
		});
		return this;
	}

	public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDialog.setOnDismissListener(listener);
		return this;
	}

	public MaterialDialog setContentView(View view) {
		// Takes effect only if called before show, when the dialog builds its layout.
		mDialog.setView(view);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
