/*
 * Ok handler for the type-8 failed-authentication message in LoginMessageDialog.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class AuthFailedListener implements DialogInterface.OnClickListener {
	final LoginMessageDialog dialog;

	AuthFailedListener(LoginMessageDialog loginMessageDialog) {
		dialog = loginMessageDialog;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		        // this.dialog is the stored fragment, not the DialogInterface parameter of the
		        // same name.
		        this.dialog.getDialog().cancel();
	   }
}
