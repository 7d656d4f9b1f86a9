/*
 * Cancels the host fragment's current dialog on a button click; the dialog and which arguments
 * passed in are not consulted.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment host;
	
	CancelDismissListener(ProductDialogFragment host) {
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.getDialog().cancel();
	}
}
