/*
 * Tests the sign-up screen's field checks and the account verification that follows a sign-up.
 * Before each test, SignUp is built and its AlarmManager shadow is kept. fill completes every
 * field and submits. verify follows a new account through sign-up, the operator's status change,
 * the alarm-started VerificationStatus service and its notification, to the VerificationResult
 * screen that the notification opens.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.service.VerificationStatus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	private SignUp signUp;
	/**
	 * verify reads this to find the check that sign-up scheduled, and to confirm that no alarm is
	 * left afterwards.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void openSignUp() {
		signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		alarms = shadowOf((AlarmManager) signUp.getSystemService(Context.ALARM_SERVICE));
	}

	private void type(int field, String text) {
		((EditText) signUp.findViewById(field)).setText(text);
	}

	/**
	 * Idles the main looper so that work posted by the selection has run before the next step.
	 */
	private void select(int spinner, int position) {
		((Spinner) signUp.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Positions 1 and 2 are chosen because a spinner left at its initial selection counts as
	 * missing, as eachMissingFieldShowsItsDialogInOrder shows.
	 */
	private void fill(String email) {
		select(R.id.title_list, 1);
		type(R.id.first_name, "Ada");
		type(R.id.last_name, "Reader");
		type(R.id.email, email);
		type(R.id.password, "secret");
		type(R.id.phone_no, "5550100");
		type(R.id.church_name, "Grace Chapel");
		type(R.id.zone_region, "North");
		select(R.id.country_list, 2);
		signUp.findViewById(R.id.create_account).performClick();
	}

	@Test
	public void eachMissingFieldShowsItsDialogInOrder() {
		// messages[i] pairs with fills[i]. Each pass clicks Create, expects the dialog for the
		// first empty field, closes it with the neutral button and fills only that field, so the
		// checks must run in exactly this order. The email "ada" passes the required check but
		// later fails the format check.
		String[] messages = {"The title field is required", "The first name field is required",
				"The last name field is required", "The email field is required", "The password field is required",
				"The phone number field is required", "The church field is rfequired", "The zone field is required",
				"The country field is required"};
		Runnable[] fills = {() -> select(R.id.title_list, 1), () -> type(R.id.first_name, "Ada"),
				() -> type(R.id.last_name, "Reader"), () -> type(R.id.email, "ada"), () -> type(R.id.password, "secret"),
				() -> type(R.id.phone_no, "5550100"), () -> type(R.id.church_name, "Grace Chapel"),
				() -> type(R.id.zone_region, "North"), () -> select(R.id.country_list, 2)};
		for (int i = 0; i < messages.length; i++) {
			signUp.findViewById(R.id.create_account).performClick();
			Host.press(messages[i], DialogInterface.BUTTON_NEUTRAL);
			fills[i].run();
		}
		signUp.findViewById(R.id.create_account).performClick();
		Host.dialog("Enter an appropriate email address");
	}

	@Test
	public void successDialogOutlivesRecreationAndClosesTheNewScreen() {
		// Builds its own controller, replacing the activity from openSignUp, because recreate
		// needs one.
		ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
		signUp = controller.get();
		fill("ada" + System.nanoTime() + "@library.example");
		Host.dialog("Your account has been created");

		signUp = controller.recreate().get();
		Host.press("Your account has been created", DialogInterface.BUTTON_NEUTRAL);
		assertEquals(14, shadowOf(signUp).getResultCode());
		assertTrue(signUp.isFinishing());
	}

	@Test
	public void emailInUseShowsDialog9() {
		// The test expects this address to be an existing account at the service, so sign-up is
		// refused and no account email is stored.
		fill("reader@library.example");
		Host.dialog("The email has already been used.");
		assertEquals("", Host.prefs().getString("account_email", ""));
	}

	/** Signs a new account up, has the operator mark it, and opens what the check's notification opens. */
	private VerificationResult verify(String status) throws Exception {
		String email = "ada" + System.nanoTime() + "@library.example";
		fill(email);
		// Once the created dialog is closed, the screen must have stored the email and a Pending
		// status and scheduled the alarm read below.
		Host.press("Your account has been created", DialogInterface.BUTTON_NEUTRAL);
		assertEquals(14, shadowOf(signUp).getResultCode());
		assertTrue(signUp.isFinishing());
		assertEquals(email, Host.prefs().getString("account_email", ""));
		assertEquals("Pending", Host.prefs().getString("verification_status", ""));

		// Sets the account's status through the service's operator call; only the request matters,
		// and the stream is closed unread.
		new URL("http://www.library.example/digital_lib_service/operator/setverificationstatus/" + email + "/" + status)
				.openStream().close();
		// The next scheduled alarm's PendingIntent holds the intent that starts the status check.
		// The service is built with that intent and given one start command, as the alarm would
		// do.
		Intent check = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(VerificationStatus.class, check).create().startCommand(0, 1);
		NotificationManager notices = (NotificationManager) signUp.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.until(() -> shadowOf(notices).size() == 1);

		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
		VerificationResult result = Robolectric.buildActivity(VerificationResult.class, opened).setup().get();
		// After the check has run, no alarm is left scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		return result;
	}

	@Test
	public void verifiedAccountIsToldAndMayLogIn() throws Exception {
		VerificationResult result = verify("Verified");

		assertTrue(((TextView) result.findViewById(R.id.verificationResult)).getText().toString().contains("verified successfully"));
		assertEquals("Verified", Host.prefs().getString("verification_status", ""));
		View login = result.findViewById(R.id.verifyLogin);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(Login.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedAccountIsToldAndForgotten() throws Exception {
		VerificationResult result = verify("Failed");

		assertTrue(((TextView) result.findViewById(R.id.verificationResult)).getText().toString().contains("failed verification"));
		assertEquals("", Host.prefs().getString("account_email", ""));
		assertEquals(View.GONE, result.findViewById(R.id.verifyLogin).getVisibility());
	}
}
