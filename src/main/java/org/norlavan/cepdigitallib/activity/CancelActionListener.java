/*
 * Cancels the host fragment's dialog when one of its buttons is clicked, whichever button that is;
 * the which argument is ignored.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class CancelActionListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment host;
	
	CancelActionListener(ProductDialogFragment host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.getDialog().cancel();
	}
}
