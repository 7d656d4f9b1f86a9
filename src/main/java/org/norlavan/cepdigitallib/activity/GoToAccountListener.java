/*
 * Positive-button handler for MessageDialog type 10 that starts the MyAccount activity from the
 * fragment's host activity; the dialog itself is not cancelled here.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;
import android.content.Intent;

class GoToAccountListener implements DialogInterface.OnClickListener {
	final MessageDialog dialog;
	GoToAccountListener(MessageDialog messageDialog) {
		dialog = messageDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i){
		Intent intent = new Intent(dialog.getActivity(),MyAccount.class);
		dialog.startActivity(intent);
	}

}
