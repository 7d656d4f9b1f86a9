/*
 * Reports the outcome of account verification from the static VerificationStatus.lastStatus,
 * clears the matching notification and updates the shared "app_preference" settings. A status of 1
 * shows a success message, reveals the login button and records "Verified". A status of 2 shows a
 * failure message and blanks the stored account email, so ProductDiscount's buy handlers then
 * prompt for login. Any other value leaves the layout text and preferences unchanged, and an
 * AccountSynchronizer runs in every case.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.AccountSynchronizer;
import org.norlavan.cepdigitallib.service.VerificationStatus;

public class VerificationResult extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_result);
		
		TextView result = (TextView) this.findViewById(R.id.verificationResult);
		SharedPreferences prefs = getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		// 1 = verified, 2 = failed; the same values are used as notification ids
		if (1 == VerificationStatus.lastStatus) {
			NotificationManager notifManager= (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
	    	notifManager.cancel(1);
	    	
			result.setText("Your account for the Example Ministry Media Archive has been verified successfully \n" +
					"You may now log into the appliacaton to start using the service. Thank you.");
			Button login = (Button) this.findViewById(R.id.verifyLogin);
			login.setVisibility(View.VISIBLE);
			
			// apply writes the change to disk asynchronously; the in-memory preferences update at
			// once.
			edit.putString("verification_status", "Verified");
			edit.apply();
			
		} else if (2 == VerificationStatus.lastStatus) {
			NotificationManager notifManager= (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);
	    	notifManager.cancel(2);
	    	
			result.setText("Your account for the Example Ministry Media Archive has failed verification! \n" +
					"We are sorry, you are not eligible to use the application. \n" +
					"Thank you!");
			
			// An empty account_email is how the purchase screens recognise a logged-out user.
			edit.putString("account_email", "");
			edit.apply();
		}
		
		// Runs whatever the status, including values other than 1 or 2.
		AccountSynchronizer accountSynchronizer = new AccountSynchronizer(this);
		accountSynchronizer.synchronize();
	}
	
	public void login(View view) {
    	Intent i = new Intent(this, Login.class);
    	this.startActivity(i);
    	
    	// Finishing means Back from the login screen does not return to this result.
    	finish();
	}
}
