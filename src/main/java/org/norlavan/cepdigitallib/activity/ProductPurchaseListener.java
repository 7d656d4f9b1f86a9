/*
 * Purchase callback for ProductDetail. Failures and payloads that handlePayload rejects become
 * error messages. A verified purchase of the current SKU sends the server download request and
 * then consumes the purchase.
 */
package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.common.billing.IabResult;
import org.norlavan.cepdigitallib.common.billing.Payload;
import org.norlavan.cepdigitallib.common.billing.PayloadListener;

class ProductPurchaseListener implements PayloadListener {
	final ProductDetail productDetail;

	ProductPurchaseListener(ProductDetail productDetail) {
		this.productDetail = productDetail;
	}

	@Override
	public void onPurchaseFinished(IabResult result, Payload info)
	{

		if (result.isFailure()) {
			// Only response -1005 produces a message, and other failure codes return without any
			// call.
			switch (result.getResponse()){
			case -1005:
				productDetail.onError("Your purchase has been cancelled.");
				break;
			}
		}
		else if (!productDetail.handlePayload(info)) {
			productDetail.onError("Error purchasing. Authenticity verification failed.");
		} else {
			// A verified payload for a different SKU is ignored.
			if (info.getSku().equals(productDetail.productSku)){

				productDetail.requestType  = "";

				//If the purchase operation is successful
				productDetail.showAlert("Your purchase was successful. Your download will begin shortly. Thanks!");

				// The path segments, in order, are email, product id, SKU, order id, token,
				// developer payload and signature.
				String dataToken = "/downloadceppurchasedproduct/" + productDetail.accountEmail + "/" + productDetail.productData.getId() +
						"/" + productDetail.productSku + "/"+info.getOrderId() + "/" + info.getToken() + "/" + info.getDeveloperPayload()+"/"+info.getSignature();


				CouponVerifyTask dataTokenTask = new CouponVerifyTask(productDetail);
				dataTokenTask.execute(dataToken );
				// Consumption is started after the server request task has been executed, and its
				// result goes to inventoryListener.
				productDetail.billingHelper.consumeAsync(info, productDetail.inventoryListener);
			}
		}
	}
}
