/*
 * Alert dialog shown over LibraryItemDetail whose buttons depend on messageType: 10 offers a
 * do/do-not choice whose positive button opens Login, 17 gives an Ok that also finishes the
 * activity, and any other type gives an Ok that just closes the dialog. Message and type are kept
 * in the arguments bundle so onCreateDialog can rebuild them after the fragment is recreated.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.norlavan.cepdigitallib.R;

public class LibraryMessageDialog extends DialogFragment{

	private String message;
	private int messageType;
	LibraryItemDetail detail;
	public LibraryMessageDialog() {
	}
	public LibraryMessageDialog(LibraryItemDetail libraryItemDetail, String message, int messageType) {
		detail = libraryItemDetail;
		this.message = message;
		this.messageType = messageType;
		Bundle arguments = new Bundle();
		arguments.putString("message", message);
		arguments.putInt("messageType", messageType);
		setArguments(arguments);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host must be a LibraryItemDetail or the cast throws; DialogFinishListener relies on
		// this detail field to finish the activity.
		detail = (LibraryItemDetail) getActivity();
		message = getArguments().getString("message");
		messageType = getArguments().getInt("messageType");

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


	    if(messageType  == 10)
	    {
	    	builder.setPositiveButton(R.string.do_action, new LoginNavListener(this))
	               .setNegativeButton(R.string.do_not_action, new DialogCancelListener(this));


	    	builder.setMessage(message);
	    }
	    else if(messageType  == 17)
	    {
	    	builder.setNeutralButton("Ok",new DialogFinishListener(this));
	    	builder.setMessage(message);
	    } else
	    {
	    	builder.setNeutralButton("Ok",new DialogOkListener(this));
	    	builder.setMessage(message);
	    }


	    return builder.create();
	}

}
