/*
 * Shows the splash layout and starts a SplashTimer bound to this activity; finishing in onPause
 * keeps the splash screen out of the back stack.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.Activity;
import android.os.Bundle;

import org.norlavan.cepdigitallib.R;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		new SplashTimer(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
