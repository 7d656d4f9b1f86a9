package org.norlavan.cepdigitallib.common;

import android.net.Uri;

/** A file to fetch, and the public directory and file name to store it under. */
public class DownloadRequest {
	final Uri uri;
	String directory;
	String fileName;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public void setDestination(String directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
	}
}
