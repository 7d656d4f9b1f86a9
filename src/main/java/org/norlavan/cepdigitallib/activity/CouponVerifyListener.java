/*
 * Verifies a coupon when its dialog button is clicked. The code typed into the coupon field of
 * parentView is stored on the host fragment's shared productDetail. A non-empty code starts a
 * CouponVerifyTask for that product while a progress dialog is shown; an empty code only shows a
 * toast.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.norlavan.cepdigitallib.R;

class CouponVerifyListener implements DialogInterface.OnClickListener {
	final ProductDialogFragment host;
	private final View parentView;

	CouponVerifyListener(ProductDialogFragment host, View parentView) {
		this.host = host;
		this.parentView = parentView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText couponCodeText = (EditText) parentView
				.findViewById(R.id.coupon_code);

		host.productDetail.couponCode = couponCodeText.getText().toString();

		// The stored code is checked without trimming, so a code of only spaces still counts as
		// entered.
		if (host.productDetail.couponCode.isEmpty()) {
			Toast.makeText(host.getActivity(), "Enter coupon code to verify",
					Toast.LENGTH_LONG).show();
		} else {
			host.productDetail.requestType = "VerifyCoupon";
			CouponVerifyTask task = new CouponVerifyTask(
					host.productDetail);

			// The path joins the coupon code and the product id, e.g. code ABC and product id 42
			// give /verifycepcouponcode/ABC/42.
			String destination = "/verifycepcouponcode/" + host.productDetail.couponCode + "/"
					+ host.productDetail.productData.getId();
			task.execute(destination);
			// The dialog is kept on productDetail, the same object handed to the task, and it is
			// shown after execute has been called.
			host.productDetail.progressDialog = ProgressDialog.show(host.getActivity(),
					host.getString(R.string.app_name),
					"Verifying coupon...", true);
		}
	}
}
