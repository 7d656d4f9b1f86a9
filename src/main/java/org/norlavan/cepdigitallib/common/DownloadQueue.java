/*
 * Copies remote files into public external storage without the platform download service. Each
 * enqueue call starts its own thread, which streams the request's URI into the named file in its
 * public directory. Downloads run in no fixed order and report no progress or completion, and an
 * IOException is only logged under the package name.
 */
package org.norlavan.cepdigitallib.common;

import android.content.ContentResolver;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The download path for devices without the platform DownloadManager (below Honeycomb): each
 * request is fetched on its own thread into its public directory.
 */
public class DownloadQueue {
	private final String packageName;

	public DownloadQueue(ContentResolver resolver, String packageName) {
		this.packageName = packageName;
	}

	/**
	 * setDestination must be called first, because the thread reads the request's directory and
	 * file name.
	 */
	public void enqueue(final DownloadRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File directory = Environment.getExternalStoragePublicDirectory(request.directory);
				directory.mkdirs();
				try {
					InputStream in = new URL(request.uri.toString()).openStream();
					OutputStream out = new FileOutputStream(new File(directory, request.fileName));
					byte[] buffer = new byte[8192];
					int count;
					// read returns -1 at end of stream, which ends the loop; any existing file of
					// that name has been truncated and is overwritten.
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
				} catch (IOException e) {
					Log.e(packageName, "Download failed: " + request.uri, e);
				}
			}
		}).start();
	}
}
