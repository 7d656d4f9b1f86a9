/*
 * Receives the outcome of the coupon purchase flow started from ProductDiscount. On failure only
 * response -1005 produces a message, the cancellation text; a payload that handlePayload rejects
 * shows an authenticity error. When the SKU matches, it shows a success alert, records the
 * purchase on the server through PaymentCheckTask, and starts consuming the purchase with
 * purchaseListener.
 */
package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.common.billing.IabResult;
import org.norlavan.cepdigitallib.common.billing.Payload;
import org.norlavan.cepdigitallib.common.billing.PayloadListener;

class PayloadCallback implements PayloadListener{
	final ProductDiscount discount;
	PayloadCallback(ProductDiscount productdiscount) {
		discount = productdiscount;
	}
	@Override
	public void onPurchaseFinished(IabResult result, Payload purchase){

        if (result.isFailure()) {
        	int responseCode = result.getResponse();
        	switch (responseCode){
        	case -1005:
        		discount.showError("Your purchase has been cancelled.");
        		break;
        	default:
        		break;
        	}

            return;
        }
        else if (!discount.handlePayload(purchase)) {
        	discount.showError("Error purchasing. Authenticity verification failed.");
            return;
        }

        // the purchased SKU is the coupon id joined to the product code
        if(!purchase.getSku().equals(discount.couponId + "_" + discount.productBundle.getSku()))
        {
        	// A mismatched SKU returns silently: no alert, no server record and no consumption.
        	return;
        }
        // Clearing requestType makes PaymentCheckTask.handleResponse skip its GetPayLoad branch
        // and decide by the server reply instead.
        discount.requestType = "";
		discount.showAlert("Your purchase was successful. Your download will begin shortly. Thanks!");
		PaymentCheckTask checkPayment = new PaymentCheckTask(discount);
		String url = new StringBuilder("/recordcepproductpurchasedwithcoupon/").
				append(discount.accountEmail).
				append("/").
				append(discount.productBundle.getId()).
				append("/").
				append(purchase.getOrderId()).
				append("/").
				append(purchase.getPurchaseTime()).
				append("/").
				append(purchase.getToken()).
				append("/").
				append(purchase.getSignature()).
				append("/").
				append(discount.couponId).toString();
		checkPayment.execute(url);

		discount.iabHelper.consumeAsync(purchase, discount.purchaseListener);

	}
}
