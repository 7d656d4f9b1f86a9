/*
 * Login-related alert dialog whose text and buttons are chosen by an integer message type. The
 * type is stored in the fragment arguments so that onCreateDialog can rebuild the dialog after
 * recreation. Each button gets a listener that cancels the dialog, except the sign-out
 * confirmation, which clears the local account.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.norlavan.cepdigitallib.R;

/**
 * Defines the dialogs to be displayed based on login credential inputs
 *
 */
public class LoginMessageDialog extends DialogFragment {
	Login login;
	
	private int messageType;
	
	public LoginMessageDialog() {
	}

	/**
	 * The argument bundle is what onCreateDialog reads back. It overwrites both fields from the
	 * activity and the bundle.
	 */
	public LoginMessageDialog(Login login, int messageType) {
		this.login = login;
		this.messageType = messageType;
		Bundle arguments = new Bundle();
		arguments.putInt("messageType", messageType);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must be a Login, or this cast throws.
		login = (Login) getActivity();
		messageType = getArguments().getInt("messageType");
		AlertDialog.Builder messageBuilder = new AlertDialog.Builder(getActivity());
		
		// Types 3, 4, 7, 8 and 17 get a single Ok button. Type 19 gets confirm and cancel buttons.
		// Any other value gives a dialog with no message or buttons.
		switch(messageType){
		case 3:
			messageBuilder.setMessage("The email field is required");
			messageBuilder.setNeutralButton("Ok", new EmailRequiredListener(this));
			break;
		case 4:
			messageBuilder.setMessage("The password field is required");
	        messageBuilder.setNeutralButton("Ok", new PasswordRequiredListener(this));
			break;
		case 7:
			messageBuilder.setMessage("Enter an appropriate email address");
	        messageBuilder.setNeutralButton("Ok", new InvalidEmailListener(this));
			break;
		case 8:
			messageBuilder.setMessage("Your authentication was not successful!");
	        messageBuilder.setNeutralButton("Ok", new AuthFailedListener(this));
			break;
		case 17:
			messageBuilder.setMessage("Your data could not be removed, because your media card is unavailable!");
	        messageBuilder.setNeutralButton("Ok", new MediaCardListener(this));
			break;
		case 19:
			messageBuilder.setPositiveButton(R.string.do_action, new SignOutConfirmListener(this))
			.setNegativeButton(R.string.cancel, new SignOutCancelListener(this));
			messageBuilder.setMessage(getResources().getString(R.string.sign_out_info));
			break;
		}
		
		return messageBuilder.create();
	}
}
