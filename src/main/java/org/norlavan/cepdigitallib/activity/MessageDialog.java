/*
 * Alert dialog shown over ProductDiscount, built only from the 'message' and 'messageType'
 * arguments, which callers such as PaymentCheckTask set before show. Type 10 offers a do/do-not
 * choice whose positive button opens MyAccount; every other type shows one Ok that just closes it.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.norlavan.cepdigitallib.R;

public class MessageDialog extends DialogFragment{

	ProductDiscount owner;
	public MessageDialog() {
	}
	public MessageDialog(ProductDiscount owner) {
		this.owner = owner;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// owner is reread from the host so it survives recreation; the host must be a
		// ProductDiscount.
		owner = (ProductDiscount) getActivity();
		Bundle args = getArguments();
		String message = args.getString("message");
		int messageType = args.getInt("messageType");
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


	    if(messageType  == 10)
	    {
	    	builder.setPositiveButton(R.string.do_action, new GoToAccountListener(this))
	               .setNegativeButton(R.string.do_not_action, new CancelDialogListener(this));


	    	builder.setMessage(message);
	    }
	    else
	    {
	    	builder.setNeutralButton("Ok",new OkDialogListener(this));
	    	builder.setMessage(message);
	    }


	    return builder.create();
	}

}
