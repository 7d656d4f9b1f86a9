package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

/**
 * Confirm handler of the type-19 sign-out dialog. It clears the local account through Login.
 */
class SignOutConfirmListener implements DialogInterface.OnClickListener {
	final LoginMessageDialog dialog;

	SignOutConfirmListener(LoginMessageDialog loginMessageDialog) {
		dialog = loginMessageDialog;
	}
	
	public void onClick(DialogInterface dialog, int id) {
 		  // login is assigned from the hosting activity in onCreateDialog before any button can be
 		  // clicked.
 		  this.dialog.login.clearLocalAccount();
  	  }
}
