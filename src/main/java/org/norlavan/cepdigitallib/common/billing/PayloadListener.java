/*
 * Callback after a purchase flow ends; it gets the result, then the purchase.
 */
package org.norlavan.cepdigitallib.common.billing;

public interface PayloadListener {
	void onPurchaseFinished(IabResult result, Payload purchase);
}
