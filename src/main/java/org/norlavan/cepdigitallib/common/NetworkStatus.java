package org.norlavan.cepdigitallib.common;

/** The connectivity that Main and its receiver record, read before loading from the service. */
public class NetworkStatus {
	private static boolean networkAvailable;

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public static void setNetworkAvailable(boolean available) {
		networkAvailable = available;
	}

	/** The in-app billing public key: this project does not have it, so none is given. */
	public static String getPublicKey() {
		return "";
	}
}
