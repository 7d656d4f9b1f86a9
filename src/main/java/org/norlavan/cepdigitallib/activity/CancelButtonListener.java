/*
 * Dialog click handler that cancels the host ProductDialogFragment's dialog, whichever button was
 * pressed, and changes no other state.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment host;

	CancelButtonListener(ProductDialogFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.getDialog().cancel();
	}
}
