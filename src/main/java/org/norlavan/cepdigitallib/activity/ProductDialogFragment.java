package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.norlavan.cepdigitallib.R;

public class ProductDialogFragment extends DialogFragment {
	ProductDetail productDetail;

	public ProductDialogFragment() {
	}

	public ProductDialogFragment(ProductDetail productDetail) {
		this.productDetail = productDetail;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		productDetail = (ProductDetail) getActivity();
		//Defines the string to the report message
		Bundle contentBundle = getArguments();

		// Arguments must be set before showing. A missing messageType reads as 0 and falls to the
		// plain Ok dialog.
		String message = contentBundle.getString("message");
		int messageType = contentBundle.getInt("messageType");

		AlertDialog.Builder purchaseAlertBuilder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// 10 offers a sign-in, 16 asks for the account password before buying, and 23 takes a
		// coupon code. Any other type shows the message with Ok.
		if(messageType == 10){
			purchaseAlertBuilder.setPositiveButton(R.string.do_action, new LoginRedirectListener(this))
			.setNegativeButton(R.string.do_not_action, new ProductDialogCancelListener(this));

			purchaseAlertBuilder.setMessage(message);
		}else if(messageType == 16){
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View viewInflater = inflater.inflate(R.layout.purchase_authentication, null);
			purchaseAlertBuilder.setView(viewInflater);
			purchaseAlertBuilder.setTitle("Account Authentication");

			TextView tvPassword = (TextView) viewInflater.findViewById(R.id.account_email);

			// The inflated view goes to the listener so it can read the entered field when the
			// button is clicked.
			purchaseAlertBuilder.setPositiveButton(R.string.dialog_buy, new PasswordCheckListener(this,viewInflater))
			.setNegativeButton(R.string.cancel, new CancelActionListener(this));

		}else if(messageType == 23){
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View viewInflater = inflater.inflate(R.layout.coupon_entry, null);
			purchaseAlertBuilder.setView(viewInflater);
			purchaseAlertBuilder.setTitle("Coupon Code");

			// The view is passed so the listener reads the coupon text at click time, not when the
			// dialog is built.
			purchaseAlertBuilder.setPositiveButton(R.string.verify, new CouponVerifyListener(this, viewInflater));
			purchaseAlertBuilder.setNegativeButton(R.string.cancel, new CancelButtonListener(this));

		}else{
			purchaseAlertBuilder.setNeutralButton("Ok", new CancelDismissListener(this));
			purchaseAlertBuilder.setMessage(message);
		}
		return purchaseAlertBuilder.create();
	}
}
