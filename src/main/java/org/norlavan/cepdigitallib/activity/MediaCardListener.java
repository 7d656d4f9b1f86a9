/*
 * Ok handler for the type-17 unavailable-media-card message. It cancels the dialog of the fragment
 * it was given.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class MediaCardListener implements DialogInterface.OnClickListener {
	final LoginMessageDialog dialog;

	MediaCardListener(LoginMessageDialog loginMessageDialog) {
		dialog = loginMessageDialog;
	}

	public void onClick(DialogInterface dialog, int id) {
		       this.dialog.getDialog().cancel();
	      }
}
