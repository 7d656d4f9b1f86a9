/*
 * Positive-button handler for LibraryMessageDialog type 10 that starts the Login activity from the
 * fragment's host activity, without cancelling the dialog itself.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LoginNavListener implements DialogInterface.OnClickListener {
	final LibraryMessageDialog dialog;
	LoginNavListener(LibraryMessageDialog libraryMessageDialog) {
		dialog = libraryMessageDialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i){
		Intent intent = new Intent(dialog.getActivity(), Login.class);
		dialog.startActivity(intent);
	}
}
