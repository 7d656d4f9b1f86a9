/*
 * Shows one library item, loaded by a CursorLoader from the provider URI and content id in the
 * launching intent, and lets the user download or play its media file. onCreate reads the extras
 * and starts the loader. onLoadFinished fills productSku, productTitle and productFormat, and
 * getMediaDirectory, getFileName and getMimeType read those fields, so the play and download paths
 * depend on a finished load. The media file lives in a public external-storage directory chosen by
 * format, named after the title plus an extension. Downloads go through DownloadQueue below
 * Honeycomb and the system DownloadManager from Honeycomb on.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.norlavan.cepdigitallib.CepDigitalLibApplication;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.DownloadQueue;
import org.norlavan.cepdigitallib.common.DownloadRequest;
import org.norlavan.cepdigitallib.common.ImageUrlBuilder;

public class LibraryItemDetail extends DigitLibActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private Button playButton, downloadButton;
	private SimpleCursorAdapter adapter;
	private Uri contentUri;
	private String productTitle, productFormat, productSku, contentId;
	private String accountEmail;
	private ImageLoader imageLoader;
	private CepDigitalLibApplication app;

	ProgressDialog progressDialog;
	
	/**
	 * Enqueues a download of serverPath into getMediaDirectory()/getFileName(), but only when
	 * external storage is mounted and the public Music directory exists or can be created. If that
	 * directory cannot be made, the method does nothing and shows no message.
	 */
	final void downloadFile(String serverPath) {
		String ext = Environment.getExternalStorageState();

		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			File fileLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);

			// mkdirs() returns false when the directory already exists, so isDirectory() covers
			// that case; together they are true whenever the directory is there after the call.
			if(fileLoc.mkdirs() || fileLoc.isDirectory()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					DownloadQueue queue = new DownloadQueue(getContentResolver(), "org.norlavan.digitallib");
					DownloadRequest request = new DownloadRequest(Uri.parse(serverPath));
					request.setDestination(getMediaDirectory(), getFileName());
					queue.enqueue(request);
				} else {
					DownloadManager mgr = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(serverPath));
					request.setDestinationInExternalPublicDir(getMediaDirectory(), getFileName());
					mgr.enqueue(request);
				}
			}
		} else {
			new LibraryMessageDialog(this, "The message file cannot be downloaded at this time, " +
					"because your media card is unavailable!", 0).show(getSupportFragmentManager(), "DownloadMessageDialog");
		}
	}

	// Returns 0 if the file is missing, 1 if it exists, 2 if external storage is not mounted
	private int checkFileExists(String filename) {
		String ext = Environment.getExternalStorageState();
		int dirState = 0;

		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			File fileLoc = Environment.getExternalStoragePublicDirectory(getMediaDirectory());

			if (fileLoc.mkdirs() || fileLoc.isDirectory()) {
				// The match ignores case, so a file stored as "Sermon.MP3" counts as present for
				// the name "sermon.mp3". If the directory cannot be created, dirState stays 0.
				String[] children = fileLoc.list();

				for (int i = 0;i < children.length;i ++) {
					if (filename.equalsIgnoreCase(children[i])) {
						dirState = 1;
						break;
					}
				}
			}
		} else { // SD card is not mounted
			dirState = 2;
		}

		return dirState;
	}

	/**
	 * Maps "audio" to the Music directory and "video" to the Movies directory; any other format
	 * gives an empty string. productFormat must be non-null, so this and the two helpers below may
	 * run only after onLoadFinished has read a row.
	 */
	private String getMediaDirectory() {
		String dirName = "";

		if (productFormat.equals("audio")) {
			dirName = Environment.DIRECTORY_MUSIC;
		} else if (productFormat.equals("video")) {
			dirName = Environment.DIRECTORY_MOVIES;
		}

		return dirName;
	}

	private String getFileName() {
		String filename = "";
		// String.valueOf turns a null title into "null", and both kinds of slash become
		// underscores so the title cannot add path segments. For example, "AC/DC Live" in audio
		// format becomes "AC_DC Live.mp3".
		String baseName = String.valueOf(productTitle).replace('/', '_').replace('\\', '_');

		if (productFormat.equals("audio")) {
			filename = baseName + ".mp3";
		} else if (productFormat.equals("video")) {
			filename = baseName + ".mp4";
		}

		return filename;
	}

	private String getMimeType() {
		String mimeType = "";

		if (productFormat.equals("audio")) {
			mimeType = "audio/*";
		} else if (productFormat.equals("video")) {
			mimeType = "video/mp4";
		}

		return mimeType;
	}

	/**
	 * Builds a file URI for the expected location and hands it to ACTION_VIEW with the format's
	 * MIME type. It does not check here that the file exists; the Play button is only made visible
	 * when checkFileExists found it.
	 */
	public void playContent(View v) {
		String ext = Environment.getExternalStorageState();

		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStoragePublicDirectory(getMediaDirectory());

			if (dir.mkdirs() || dir.isDirectory()) {
				File mediaFile;
				Intent intent = new Intent();

				mediaFile = new File(dir, getFileName());
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mediaFile), getMimeType());
				startActivity(intent);
			}
		} else {
			new LibraryMessageDialog(this, "Sorry, your media card is unavailable!", 17).show(getSupportFragmentManager(), "DownloadMessageDialog");
		}
	}

	public void buyVideoProductItem(View v) {
		
	}

	public void downloadContentItem(View v) {
		// An empty stored email means no account is logged in, so the dialog is shown instead of a
		// download.
		accountEmail = getSharedPreferences("app_preference", Context.MODE_PRIVATE).getString("account_email", "");

		if (accountEmail.isEmpty()) {
			new LibraryMessageDialog(this, "You will not be able to make a purchase unless you "
					+ "log into your account. Do you want to log in now?", 10).show(getSupportFragmentManager(), "DownloadMessageDialog");
		} else {
			String ext = Environment.getExternalStorageState();

			if (ext.equals(Environment.MEDIA_MOUNTED)) {
				File dir = Environment.getExternalStoragePublicDirectory(getMediaDirectory());
				File mediaFile;

				// Any copy already at the destination is deleted before the new download starts;
				// delete() just returns false when no file is there.
				mediaFile = new File(dir, getFileName());

				if (mediaFile != null) {
					mediaFile.delete();
				}

				progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
						"Downloading content...", true);
				// The task gets a single row of three strings, in the order email, content id,
				// sku.
				new ContentDownloadTask(this).execute(new String[][] {{accountEmail, contentId, productSku}});
			} else {
				new LibraryMessageDialog(this, "Sorry, your media card is unavailable!",
						17).show(getSupportFragmentManager(), "DownloadMessageDialog");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_item_detail);

		String[] from = new String[] {"product_title"};
		int[] to = new int[] {R.id.txtProductTitle};

		contentId = getIntent().getStringExtra("contentId");
		contentUri = Uri.parse(getIntent().getStringExtra("providerUri"));

		app = (CepDigitalLibApplication)getApplication();
		imageLoader = app.getImageLoader();

		// The adapter starts with no cursor. Loader id 18 is unique to this activity, and
		// initLoader reuses an existing loader with that id across configuration changes instead
		// of querying again.
		adapter = new SimpleCursorAdapter(this, R.layout.library_item_detail, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.getSupportLoaderManager().initLoader(18, null, this);

		downloadButton = (Button)findViewById(R.id.btnDownload);
		playButton = (Button)findViewById(R.id.btnPlay);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {
				BaseColumns._ID,
				"product_sku",
				"product_title",
				"product_description",
				"product_format",
				"jacket_url"
		};

		// The item URI is the provider URI with the content id appended as a path segment, so a
		// provider URI ending in "items" and id "42" give "items/42".
		Uri uri = Uri.withAppendedPath(contentUri, contentId);

		return new CursorLoader(this, uri, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is used; an empty cursor leaves the fields and the screen unchanged.
		if (data.moveToNext()) {
			productSku = data.getString(data.getColumnIndex("product_sku"));
			productTitle = data.getString(data.getColumnIndex("product_title"));
			productFormat = data.getString(data.getColumnIndex("product_format"));

			// 0 (missing) shows only Download, 1 (present) shows Download and Play, and 2 (storage
			// not mounted) shows neither and posts the storage dialog.
			switch (checkFileExists(getFileName())) {
			case 0:
				downloadButton.setVisibility(View.VISIBLE);
				break;
			case 1:
				downloadButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);

				break;
			case 2:
				final LibraryMessageDialog storageDialog = new LibraryMessageDialog(this, "The application cannot access your external storage location.", 17);
				// No fragment may be shown inside onLoadFinished, so the dialog is shown right after it.
				downloadButton.post(new Runnable() {
					public void run() {
						storageDialog.show(getSupportFragmentManager(), "DownloadMessageDialog");
					}
				});
				break;
			}

			TextView txtView = (TextView)findViewById(R.id.txtDetItemTitle);
			txtView.setText(productTitle);
			txtView = (TextView)findViewById(R.id.txtDetItemDesc);
			txtView.setText(data.getString(data.getColumnIndex("product_description")));

			ImageView imgView = (ImageView)findViewById(R.id.imgDetItem);
			// ImageUrlBuilder turns the stored jacket_url into a full image URL, and the image
			// loader fills the view asynchronously.
			String imageUrl = ImageUrlBuilder.buildUrl(this, data.getString(data.getColumnIndex("jacket_url")));
			imageLoader.displayImage(imageUrl, imgView);
		}
	}

	/**
	 * No cursor is kept after onLoadFinished, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
}
