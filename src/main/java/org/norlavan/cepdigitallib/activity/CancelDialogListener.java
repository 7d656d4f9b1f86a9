/*
 * Click handler for a MessageDialog button that cancels the dialog held by that fragment and
 * leaves the hosting activity open.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener{
	final MessageDialog dialog;
	CancelDialogListener(MessageDialog messageDialog) {
		dialog = messageDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	   dialog.getDialog().cancel();

	}
}
