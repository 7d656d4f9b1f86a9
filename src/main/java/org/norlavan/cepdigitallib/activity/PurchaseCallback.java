/*
 * Consumption callback for ProductDiscount purchases: it logs every result, logs again on success,
 * and on failure shows the result text through showError. Provisioning is done by the
 * PaymentCheckTask that PayloadCallback starts before consumption.
 */
package org.norlavan.cepdigitallib.activity;

import android.util.Log;

import org.norlavan.cepdigitallib.common.billing.IabResult;
import org.norlavan.cepdigitallib.common.billing.Payload;

class PurchaseCallback implements org.norlavan.cepdigitallib.common.billing.ConsumeFinishedListener{
	final ProductDiscount discount;
	PurchaseCallback(ProductDiscount productdiscount) {
		discount = productdiscount;
	}
	@Override
	public void onConsumeFinished(Payload p, IabResult result){
		Log.d("ProductDiscount","Consumption finished. Purchase: " + p + ", result: " + result);
        if (result.isSuccess()) {
        	Log.d("ProductDiscount","Consumption successful. Provisioning.");
        }
        else {

            discount.showError("Error while consuming: " + result);
        }
	}
}
