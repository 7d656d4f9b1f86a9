/*
 * Callback after a purchase is consumed; it gets the purchase, then its result.
 */
package org.norlavan.cepdigitallib.common.billing;

public interface ConsumeFinishedListener {
	void onConsumeFinished(Payload purchase, IabResult result);
}
