/*
 * Runs the login screen. It validates the email and password fields and sends them as a JSON
 * object to LoginTask. It also offers sign-up, a browser link for a forgotten password, a logout
 * confirmation, and clearing of local account data. A non-empty "account_email" in the
 * "app_preference" preferences marks the user as logged in: onCreate forwards straight to Main in
 * that case, and clearLocalAccount resets the value to empty. clearLocalAccount also deletes the
 * files in a fixed public media folder and every row under USER_CONTENT_URI.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.data.AppUris;

public class Login extends FragmentActivity implements View.OnClickListener {
	private SharedPreferences prefs;
	String accountEmail;

	ProgressDialog progressDialog;
	
	/**
	 * This only takes effect when storage is mounted and the media folder exists or can be
	 * created. Otherwise the stored email and user rows stay as they are and the activity remains
	 * open. Only files directly inside the folder are deleted.
	 */
	final void clearLocalAccount() {
		String ext = Environment.getExternalStorageState();

		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			File audioDir = Environment.getExternalStoragePublicDirectory("AppMedia/Audio/Library");

			File mediaFile;

			if (audioDir.mkdirs() || audioDir.isDirectory()) {
				File[] children = audioDir.listFiles();

				for (int i = 0;i < children.length;i ++) {
					mediaFile = children[i];
					mediaFile.delete();
				}

				// File.delete() removes a directory only when it is empty, so a leftover subfolder
				// keeps the folder in place.
				audioDir.delete();

				prefs = getSharedPreferences("app_preference", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("account_email", "");
				// commit() writes the cleared email synchronously, before the user rows are
				// deleted and the activity closes.
				editor.commit();

				// A null selection deletes all rows at this URI.
				getContentResolver().delete(AppUris.USER_CONTENT_URI, null, null);

				finish();
			}
		} else {
			new LoginMessageDialog(this, 17).show(getSupportFragmentManager(), "AccountMessageDialog");
		}
	}

	public void cancelLogin(View v) {
		this.finish();
	}

	public void signUp(View v) {
		// Request code 11 is the one onActivityResult matches for the sign-up result.
		startActivityForResult(new Intent(this, SignUp.class), 11);
	}

	public void forgotPassword(View v) {
		Intent browserIntent = new Intent();
		
		browserIntent.setData(Uri.parse("http://library.example/digital_lib_service/web/forgot_password.xhtml"));
		browserIntent.setAction(Intent.ACTION_VIEW);
		startActivity(browserIntent);
	}

	public void logout(View v) {
		// Logout clears nothing by itself; it only shows confirmation dialog 19, and the dialog
		// handles what follows.
		LoginMessageDialog confirmDialog = new LoginMessageDialog(this, 19);
		confirmDialog.show(getSupportFragmentManager(), "AccountMessageDialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// If SignUp returns result code 14 for request 11, login closes too; any other result
			// keeps the form open.
			case 11:
				switch (resultCode) {
				case 14:
					this.finish();
					break;
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Checks run in order (blank email, blank password, malformed email), and only the first
		// failure shows a dialog and takes focus.
		boolean hasError = false;
		EditText emailField = (EditText)findViewById(R.id.login_email);
		EditText passwordField = (EditText)findViewById(R.id.login_password);

		// Make sure there are no blank entries
		if (emailField.getText().toString().isEmpty()) {
			new LoginMessageDialog(this, 3).show(getSupportFragmentManager(), "AccountMessageDialog");
			emailField.requestFocus();
			hasError = true;
		} else if (passwordField.getText().toString().isEmpty()) {
			new LoginMessageDialog(this, 4).show(getSupportFragmentManager(), "AccountMessageDialog");
			passwordField.requestFocus();
			hasError = true;
		} else if (emailField.getText().toString().trim().length() > 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
			new LoginMessageDialog(this, 7).show(getSupportFragmentManager(), "AccountMessageDialog");
			emailField.requestFocus();
			hasError = true;
		}

		// If there are no blank form entries, create the request
		// object to send to the server
		if (!hasError) {
			progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
												"Processing login", true);

			LoginTask loginTask = new LoginTask(this);
			JSONObject loginRequest = new JSONObject();
			try {
				loginRequest.put("email", emailField.getText().toString());
				loginRequest.put("password", passwordField.getText().toString());

				loginTask.execute(loginRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not return early, so the layout below is still set before the activity
		// closes.
		if (!getSharedPreferences("app_preference", MODE_PRIVATE).getString("account_email", "").isEmpty()) {
			Intent intent = new Intent(Login.this, Main.class);
			startActivity(intent);

			finish();
		}

		setContentView(R.layout.login);

		LinearLayout loginForm = (LinearLayout)findViewById(R.id.layoutLogin);
		loginForm.setVisibility(View.VISIBLE);

		Button logButton = (Button)findViewById(R.id.login_button);
		logButton.setOnClickListener(this);
	}

}
