/*
 * Billing setup callback for ProductDiscount: it logs completion and, when setup fails, shows the
 * result through showError and returns. On success it only logs, so this callback triggers nothing
 * further.
 */
package org.norlavan.cepdigitallib.activity;

import android.util.Log;

import org.norlavan.cepdigitallib.common.billing.IabResult;

class SetupCallback implements org.norlavan.cepdigitallib.common.billing.SetupFinishedListener{
	final ProductDiscount discount;
	SetupCallback(ProductDiscount productdiscount) {
		discount = productdiscount;
	}
	@Override
	public void onSetupFinished(IabResult result){
		 Log.d("ProductDiscount","Setup finished!");
         if (!result.isSuccess()) {
             // Oh noes, there was a problem.
             discount.showError("Problem setting up in-app billing: " + result);
             return;
         }
         else
         {
        	 Log.d("ProductDiscount","Setup is successful!");
         }

	}
}
