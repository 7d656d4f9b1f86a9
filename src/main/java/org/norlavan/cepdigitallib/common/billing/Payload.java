/*
 * Immutable holder for the fields of one purchase. Each getter returns its constructor argument
 * unchanged, and nothing here checks or parses the signature.
 */
package org.norlavan.cepdigitallib.common.billing;

/** A completed in-app purchase, as the billing service reports it. */
public class Payload {
	private final String sku;
	private final String orderId;
	private final String token;
	private final String developerPayload;
	private final String signature;
	private final long purchaseTime;

	/**
	 * Arguments come in field order: sku, order id, token, developer payload, signature, then the
	 * purchase time as a long.
	 */
	public Payload(String sku, String orderId, String token, String developerPayload,
			String signature, long purchaseTime) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
		this.developerPayload = developerPayload;
		this.signature = signature;
		this.purchaseTime = purchaseTime;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
