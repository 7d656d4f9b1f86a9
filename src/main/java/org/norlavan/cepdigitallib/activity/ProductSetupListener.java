package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.common.billing.IabResult;
import org.norlavan.cepdigitallib.common.billing.SetupFinishedListener;

/**
 * Billing setup callback for ProductDetail. A failed setup is reported through onError with the
 * result text, and a successful one needs no action here.
 */
class ProductSetupListener implements SetupFinishedListener {
	final ProductDetail productDetail;

	ProductSetupListener(ProductDetail productDetail) {
		this.productDetail = productDetail;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			// There was a problem.
			productDetail.onError("Problem setting up in-app billing: " + result);
		}
	}
}
