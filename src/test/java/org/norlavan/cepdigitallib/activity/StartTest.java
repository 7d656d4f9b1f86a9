/*
 * Builds SplashScreen and waits until it has started another activity. It then checks that the
 * screen Host.startNext returns is Login, and prints that screen's name and the text of each of
 * its text views to standard output.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as Android runs it: the launcher activity, then the screen its timer sends. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashScreenLeadsToLogin() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Activity screen = Host.startNext();
		assertEquals(Login.class, screen.getClass());

		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first. A TextView, which includes buttons and edit fields, prints
	 * its text, or its hint when the text is empty.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			TextView field = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (field.getText().length() > 0 ? field.getText() : field.getHint()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
