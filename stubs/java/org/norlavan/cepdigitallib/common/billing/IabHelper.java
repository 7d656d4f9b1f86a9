package org.norlavan.cepdigitallib.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Play in-app billing, which can't be had here. Setup succeeds; a purchase
 * answers unpaid (cancelled by the user, response -1005) unless a test's own call to
 * setPaying(true) has made it pay. Nothing reaches Google Play.
 */
public class IabHelper {
	private static boolean paying;
	private static int orderCount;
	private boolean debugLogging;
	private int requestCode = -1;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: whether purchases are paid from now on. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PayloadListener listener, String developerPayload) {
		this.requestCode = requestCode;
		if (debugLogging) Log.d("IabHelper", "Purchase of " + sku + ", paying: " + paying);
		if (!paying) {
			listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return;
		}
		orderCount++;
		Payload purchase = new Payload(sku, "order." + orderCount, "token" + orderCount,
				developerPayload, "signature" + orderCount, System.currentTimeMillis());
		listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
	}

	/** Only results of its own purchase request are its to handle. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == this.requestCode;
	}

	public void consumeAsync(Payload purchase, ConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}

	public void dispose() {
		requestCode = -1;
	}
}
