/*
 * Robolectric tests of the library item screen and the user content provider. Each item test
 * fetches the seeded account's contents into the local store and opens the detail screen on the
 * first stored row, the way the library list does. It then checks what the screen shows, downloads
 * and plays. Other tests call the download task's result handler directly, check the
 * recent-content timestamp, and drive the provider's list, item, delete and unknown-address
 * routes.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.data.AppUris;
import org.norlavan.cepdigitallib.service.UserContentFetcher;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The seeded account whose contents every fetch in these tests loads.
	 */
	private static final String READER = "reader@library.example";

	/** Fetches the seeded account's contents as a login does, and opens its one item. */
	private ActivityController<LibraryItemDetail> controller;

	/**
	 * storage sets what Environment reports, and email is the stored account address; the
	 * logged-out test passes an empty one. The fetch always uses READER, so a row exists either
	 * way. The intent repeats LibraryFragment's click extras, with column 0 of the first row as
	 * contentId. The wait ends once the screen's background load has filled in the title.
	 */
	private LibraryItemDetail open(String storage, String email) {
		ShadowEnvironment.setExternalStorageState(storage);
		Host.prefs().edit().putString("account_email", email).commit();
		new UserContentFetcher(RuntimeEnvironment.getApplication()).fetchUserContents(READER);
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(AppUris.USER_CONTENT_URI, null, null, null, null);
		row.moveToFirst();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryItemDetail.class)
				.putExtra("contentId", row.getString(0)).putExtra("providerUri", AppUris.USER_CONTENT_URI.toString());
		row.close();
		controller = Robolectric.buildActivity(LibraryItemDetail.class, intent).setup();
		LibraryItemDetail item = controller.get();
		Host.until(() -> ((TextView) item.findViewById(R.id.txtDetItemTitle)).getText().length() > 0);
		return item;
	}

	@Test
	public void itemShowsItsRowAndDownloadsIt() {
		LibraryItemDetail item = open(Environment.MEDIA_MOUNTED, READER);
		assertEquals("Faith at Work", ((TextView) item.findViewById(R.id.txtDetItemTitle)).getText());
		assertEquals("A message on faith in daily life", ((TextView) item.findViewById(R.id.txtDetItemDesc)).getText());
		// Play stays hidden because no file of this title has been created in the Music directory,
		// unlike in the play test.
		assertEquals(View.GONE, item.findViewById(R.id.btnPlay).getVisibility());

		item.findViewById(R.id.btnDownload).performClick();
		// Here the download is queued with the platform DownloadManager. The last queued request
		// therefore shows its source host and a Music destination named after the title.
		Host.dialog("Your content is now been downloaded to your device");
		assertEquals("files.library-media.example", Host.lastDownload().getUri().getHost());
		assertTrue(Host.lastDownload().getDestination().getPath().endsWith("/Music/Faith at Work.mp3"));
	}

	@Test
	public void playSendsTheStoredFile() throws Exception {
		// Creating the expected file before the screen opens lets the screen find it. Play must
		// then send a view intent for that file, typed as audio.
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		music.mkdirs();
		new File(music, "Faith at Work.mp3").createNewFile();
		LibraryItemDetail item = open(Environment.MEDIA_MOUNTED, READER);

		item.findViewById(R.id.btnPlay).performClick();
		Intent play = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(music, "Faith at Work.mp3")), play.getData());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void notLoggedInDownloadAsksToLogInAfterRecreationToo() {
		LibraryItemDetail item = open(Environment.MEDIA_MOUNTED, "");
		item.findViewById(R.id.btnDownload).performClick();
		Host.dialog("You will not be able to make a purchase unless you log into your account.");
		// Recreating the screen while the login dialog is up checks that the new screen keeps the
		// dialog. It also checks that the dialog's positive button starts Login from the new
		// instance.
		item = controller.recreate().get();
		Host.press("You will not be able to make a purchase unless you log into your account.", DialogInterface.BUTTON_POSITIVE);

		assertEquals(Login.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutStorageItSaysSo() {
		LibraryItemDetail item = open(Environment.MEDIA_REMOVED, READER);
		Host.dialog("The application cannot access your external storage location.");

		// The handler is called directly with a null view. Without storage it answers with the
		// media card dialog, whose neutral button closes the screen.
		item.downloadContentItem(null);
		Host.press("Sorry, your media card is unavailable!", DialogInterface.BUTTON_NEUTRAL);
		assertTrue(item.isFinishing());
	}

	@Test
	public void downloadAnswersShowTheirMessages() {
		LibraryItemDetail item = open(Environment.MEDIA_MOUNTED, READER);
		// onPostExecute is called directly rather than through execute, so the progress dialog
		// field is filled in by hand first.
		item.progressDialog = new ProgressDialog(item);
		new ContentDownloadTask(item).onPostExecute("Download exhausted");
		Host.press("You have reached the download limit for this message!", DialogInterface.BUTTON_NEUTRAL);

		// An answer that the task does not single out gets the general failure dialog.
		new ContentDownloadTask(item).onPostExecute("This content is not in the account");
		Host.dialog("Your content download was not successful, please try again later!");
	}

	@Test
	public void recentContentIsFetchedSinceTheNewestStored() {
		UserContentFetcher fetcher = new UserContentFetcher(RuntimeEnvironment.getApplication());
		fetcher.fetchUserContents(READER);
		// The full fetch stores the newest content timestamp in preferences.
		assertEquals(1764633600000L, Host.prefs().getLong("mostRecentContentTimestamp", 0));

		RuntimeEnvironment.getApplication().getContentResolver().delete(AppUris.USER_CONTENT_URI, null, null);
		// With the rows gone but the timestamp kept, the recent fetch is expected to add nothing
		// back.
		fetcher.fetchRecentUserContent(READER);
		assertEquals(0, Host.rows(AppUris.USER_CONTENT_URI));
	}

	@Test
	public void providerRoutesListsItemsDeletionAndUnknownAddresses() {
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The explicit ids 5 and 6 let the item query below reach row 6 by appending its id to the
		// table address.
		for (int id = 5; id <= 6; id++) {
			ContentValues row = new ContentValues();
			row.put("_id", id);
			row.put("product_sku", "msg-a-10" + id);
			row.put("product_title", "Title " + id);
			resolver.insert(AppUris.USER_CONTENT_URI, row);
		}
		assertEquals(2, Host.rows(AppUris.USER_CONTENT_URI));
		Cursor item = resolver.query(Uri.withAppendedPath(AppUris.USER_CONTENT_URI, "6"), null, null, null, null);
		assertTrue(item.moveToFirst());
		assertEquals("Title 6", item.getString(item.getColumnIndex("product_title")));
		assertEquals(1, item.getCount());
		assertEquals("vnd.android.cursor.item/vnd.org.lwnm.digitallib.usercontent",
				resolver.getType(Uri.withAppendedPath(AppUris.USER_CONTENT_URI, "6")));

		// A delete on the table address with no selection removes every row and returns how many
		// it removed.
		assertEquals(2, resolver.delete(AppUris.USER_CONTENT_URI, null, null));
		assertEquals(0, Host.rows(AppUris.USER_CONTENT_URI));
		try {
			// An address the provider does not match must throw IllegalArgumentException carrying
			// the provider's message.
			resolver.query(Uri.parse("content://org.norlavan.cepdigitallib/unknown"), null, null, null, null);
			throw new AssertionError("An unknown address was answered");
		} catch (IllegalArgumentException expected) {
			assertEquals("Unknowm URI", expected.getMessage());
		}
	}
}
