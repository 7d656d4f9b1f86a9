/*
 * Robolectric tests of the login screen. They cover the form checks, a wrong password, a good
 * login with the seeded account, and a stored account skipping the form. They also cover sign-up
 * result handling, sign-out with and without storage and across recreation, and the
 * forgot-password and cancel buttons. Background work is awaited with Host.until, and dialogs are
 * found by their message text and answered with Host.press.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.data.AppUris;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Login login;

	@Before
	public void openLogin() {
		login = Robolectric.buildActivity(Login.class).setup().get();
	}

	/**
	 * Fills both fields and clicks login, so every path goes through the screen's own form checks.
	 */
	private void submit(String email, String password) {
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Counts the local user content rows; used to wait for the contents fetched after a login.
	 */
	private int localContents() {
		Cursor contents = login.getContentResolver().query(AppUris.USER_CONTENT_URI, null, null, null, null);
		int count = contents.getCount();
		contents.close();
		return count;
	}

	@Test
	public void seededAccountReachesMainWithItsContents() throws Exception {
		submit("reader@library.example", "open-sesame");

		// The screen finishes asynchronously, so the test waits for that before reading the stored
		// email.
		Host.until(login::isFinishing);
		assertEquals("reader@library.example", Host.prefs().getString("account_email", ""));
		assertEquals(Main.class, Host.startNext().getClass());
		// The seeded account's one content row arrives in the background, so the test waits for
		// it. An alarm must also have been scheduled by then.
		Host.until(() -> localContents() == 1);
		AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void wrongPasswordShowsDialog8AndStoresNoEmail() {
		submit("reader@library.example", "wrong");
		// Dismissing the dialog and submitting again shows that a second failure brings the dialog
		// back.
		Host.press("Your authentication was not successful!", DialogInterface.BUTTON_NEUTRAL);
		submit("reader@library.example", "wrong again");
		Host.dialog("Your authentication was not successful!");

		assertEquals("", Host.prefs().getString("account_email", ""));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void otherAnswersShowTheToast() {
		// onPostExecute is driven directly with an answer other than success, and the progress
		// dialog field is set by hand. Such answers show a toast rather than a dialog.
		login.progressDialog = new ProgressDialog(login);
		new LoginTask(login).onPostExecute("Your account has not been verified yet.");
		assertEquals("You can not be logged in at this time. Try again later!", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void storedAccountGoesStraightToMain() {
		Host.prefs().edit().putString("account_email", "reader@library.example").commit();
		Login again = Robolectric.buildActivity(Login.class).setup().get();

		// With an email already stored, creating Login forwards to Main and finishes without
		// waiting for the form.
		assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void formChecksShowDialogs3And4And7() {
		// An empty email, an empty password and a malformed address are each rejected with their
		// own dialog, checked in that order.
		submit("", "secret");
		Host.press("The email field is required", DialogInterface.BUTTON_NEUTRAL);
		submit("reader@library.example", "");
		Host.press("The password field is required", DialogInterface.BUTTON_NEUTRAL);
		submit("reader", "secret");
		Host.dialog("Enter an appropriate email address");
	}

	@Test
	public void signUpOpensForResultAndItsSuccessClosesLogin() {
		login.findViewById(R.id.sign_up_button).performClick();
		ShadowActivity.IntentForResult signUp = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(SignUp.class.getName(), signUp.intent.getComponent().getClassName());
		// Sign-up is started for a result with request code 11, and a result code of 14 closes
		// Login.
		assertEquals(11, signUp.requestCode);

		shadowOf(login).receiveResult(signUp.intent, 14, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void signOutConfirmedClearsTheLocalAccount() {
		// Sign-out needs mounted storage to remove local data; the no-storage test covers the
		// other branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.prefs().edit().putString("account_email", "reader@library.example").commit();

		login.findViewById(R.id.sign_out_button).performClick();
		Host.press(login.getString(R.string.sign_out_info), DialogInterface.BUTTON_POSITIVE);

		assertEquals("", Host.prefs().getString("account_email", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void signOutDialogOutlivesRecreationAndClosesTheNewScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A second Login is built here so that it can be recreated. The field set by openLogin
		// only supplies the dialog string.
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		controller.get().findViewById(R.id.sign_out_button).performClick();
		Host.dialog(login.getString(R.string.sign_out_info));

		Login again = controller.recreate().get();
		// The positive button, pressed after recreation, must finish the new screen.
		Host.press(login.getString(R.string.sign_out_info), DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void signOutWithoutStorageShowsDialog17() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		login.findViewById(R.id.sign_out_button).performClick();
		Host.press(login.getString(R.string.sign_out_info), DialogInterface.BUTTON_POSITIVE);

		Host.dialog("Your data could not be removed, because your media card is unavailable!");
		assertTrue(!login.isFinishing());
	}

	@Test
	public void forgotPasswordOpensItsPageAndCancelCloses() {
		login.findViewById(R.id.forgot_password_button).performClick();
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The forgot-password page opens as a view intent on the service's page address.
		assertEquals("http://library.example/digital_lib_service/web/forgot_password.xhtml", page.getDataString());

		login.findViewById(R.id.cancel_button).performClick();
		assertTrue(login.isFinishing());
	}
}
