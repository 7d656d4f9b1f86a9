/*
 * Shows the email stored under account_email in the app_preference file and lets the user log out,
 * which clears that email and the stored user rows and returns to Login.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.data.AppUris;

public class MyAccount extends FragmentActivity {
	
	private SharedPreferences preferences;
	
	private void clearAccountData() {
		this.getContentResolver().delete(AppUris.USER_CONTENT_URI, null, null);
	}

	/**
	 * Called from the layout with the tapped view. The email is blanked rather than removed;
	 * ProductDetail treats an empty account_email as not logged in. finishAffinity closes this
	 * task's activities, so Back cannot return here after logout.
	 */
	public void logout(View v) {
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("account_email", "");
	    editor.apply();
	    
	    this.clearAccountData();
        
	    Intent intent = new Intent(this, Login.class);
	    this.startActivity(intent);
	    this.finishAffinity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.my_account);
		
		TextView editAccountEmail = (TextView)findViewById(R.id.account_email);
		preferences = this.getSharedPreferences("app_preference", MODE_PRIVATE);
	    editAccountEmail.setText(preferences.getString("account_email", ""));

	}

}
