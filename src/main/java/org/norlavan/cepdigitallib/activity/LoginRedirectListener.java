/*
 * Positive-button handler of the type-10 product dialog, which opens the Login activity.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LoginRedirectListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment dialog;

	LoginRedirectListener(ProductDialogFragment productDialogFragment) {
		dialog = productDialogFragment;
	}

	public void onClick(DialogInterface dialog, int id) {
		//Go to the login screen
		final Intent loginIntent = new Intent(this.dialog.getActivity(), Login.class);
		// The activity is started through the fragment's own startActivity, and the dialog itself
		// is not cancelled here.
		this.dialog.startActivity(loginIntent);
	}
}
