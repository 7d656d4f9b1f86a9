/*
 * Negative-button handler of the type-10 product dialog. It cancels the dialog of the fragment it
 * was given.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class ProductDialogCancelListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment dialog;

	ProductDialogCancelListener(ProductDialogFragment productDialogFragment) {
		dialog = productDialogFragment;
	}

	public void onClick(DialogInterface dialog, int id) {
		this.dialog.getDialog().cancel();
	}
}
