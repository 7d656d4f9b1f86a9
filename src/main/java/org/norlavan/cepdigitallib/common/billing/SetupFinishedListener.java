/*
 * Callback that reports, as an IabResult, whether billing setup succeeded.
 */
package org.norlavan.cepdigitallib.common.billing;

public interface SetupFinishedListener {
	void onSetupFinished(IabResult result);
}
