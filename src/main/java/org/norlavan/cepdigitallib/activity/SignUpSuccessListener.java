/*
 * Ok handler for InvalidDataDialog code 14: it cancels the dialog, sets result code 14 on SignUp
 * and finishes it, so a caller that used startActivityForResult receives 14.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;

class SignUpSuccessListener implements DialogInterface.OnClickListener{
	final InvalidDataDialog dialog;

	SignUpSuccessListener(InvalidDataDialog invalidDataDialog){
		dialog = invalidDataDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i){
		dialog.getDialog().cancel();
		dialog.activity.setResult(14);
		dialog.activity.finish();
	}

}
