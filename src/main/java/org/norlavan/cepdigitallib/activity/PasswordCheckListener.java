/*
 * Handles a dialog button click by looking up the password field inside the view given at
 * construction and reading its text; it changes no state.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.norlavan.cepdigitallib.R;

class PasswordCheckListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment host;
	private final View parentView;

	PasswordCheckListener(ProductDialogFragment host, View parentView) {
		this.host = host;
		this.parentView = parentView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// parentView must be the inflated layout that holds R.id.password, since the lookup is
		// scoped to it.
		TextView passwordText = (TextView) parentView
				.findViewById(R.id.password);

		passwordText.getText().toString().isEmpty();
	}
}
