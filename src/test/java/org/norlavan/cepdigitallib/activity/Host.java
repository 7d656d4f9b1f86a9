package org.norlavan.cepdigitallib.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Plays the host's part in tests: waits for the app's background work and starts what it sends. */
final class Host {
	private Host() {
	}

	/** Runs the main looper until the condition holds, as the app's threads and tasks finish. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The message of the dialog shown last, or "" when none is shown. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
	}

	/** Waits for the dialog whose message begins so, and gives it. */
	static AlertDialog dialog(String message) {
		until(() -> dialogMessage().startsWith(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the dialog with this message and presses one of its buttons. */
	static void press(String message, int button) {
		dialog(message).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last file the app queued with DownloadManager. */
	static ShadowDownloadManager.ShadowRequest lastDownload() {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE));
		return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
	}

	/** How many rows the local store holds at this address. */
	static int rows(Uri address) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(address, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_preference", 0);
	}

	/** The next activity the app asked for, resolved through the manifest and built. */
	static Activity startNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}
}
