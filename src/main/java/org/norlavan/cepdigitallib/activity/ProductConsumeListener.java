/*
 * Consumption callback for ProductDetail. A successful consumption is only logged. A failed one is
 * passed to onError with the result's string form appended to the message.
 */
package org.norlavan.cepdigitallib.activity;

import android.util.Log;

import org.norlavan.cepdigitallib.common.billing.ConsumeFinishedListener;
import org.norlavan.cepdigitallib.common.billing.IabResult;
import org.norlavan.cepdigitallib.common.billing.Payload;

class ProductConsumeListener implements ConsumeFinishedListener {
	final ProductDetail productDetail;

	ProductConsumeListener(ProductDetail productDetail) {
		this.productDetail = productDetail;
	}

	@Override
	public void onConsumeFinished(Payload purchase, IabResult result) {
		Log.d("ProductDetail", "Consumption finished. Purchase: " + purchase + ", result: " + result);

		if (result.isSuccess()) {
			Log.d("ProductDetail", "Consumption successful. Provisioning.");

		}
		else {
			productDetail.onError("Error while consuming: " + result);
		}
	}
}
