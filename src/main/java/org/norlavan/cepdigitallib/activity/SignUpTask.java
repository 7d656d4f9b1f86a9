/*
 * Posts the sign-up JSON to the account service off the UI thread and handles the reply on the UI
 * thread. createAccount copies email, full name and country from the JSON into SignUp fields
 * before sending, and handleResponse reads them back once the account is created. 'The email is in
 * use' shows message 9 and focuses the email field; 'Account creation successful' saves the email,
 * the full name and a Pending status to app_preference, shows message 14 and starts an
 * AccountSynchronizer. Any other reply only closes the progress dialog.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.AccountSynchronizer;

class SignUpTask extends AsyncTask<JSONObject, Integer, String> {
	final SignUp signUp;

	SignUpTask(SignUp parent) {
		signUp = parent;
	}

	/**
	 * arguments[0] must hold email, firstName, lastName and country; if the email key is missing,
	 * JSONException skips the POST and resp stays empty, which handleResponse ignores apart from
	 * closing the progress dialog.
	 */
	protected String createAccount(JSONObject... arguments) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(
				"https://www.library-service.example/digital_lib_service/useraccountservice/createcepaccount");
		httppost.setHeader("content-type", "application/json");
		String resp = "";
		try {
			StringEntity params = new StringEntity(arguments[0].toString());
			JSONObject mainParams = arguments[0];

			// These fields are written on the worker thread and read in handleResponse on the UI
			// thread after the task completes.
			signUp.accountEmail = mainParams.getString("email");

			// For example firstName 'First' and lastName 'Last' give fullName 'First Last'.
			signUp.fullName = mainParams.getString("firstName") + " "
					+ mainParams.getString("lastName");
			signUp.country = mainParams.getString("country");
			httppost.setEntity(params);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream instream = entity.getContent();
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(instream));
			StringBuilder stringbuilder = new StringBuilder();
			String linedata;
			do {
				linedata = bufferedreader.readLine();
				if (linedata != null)
					stringbuilder.append(linedata + "\n");
				else
					resp = stringbuilder.toString();
			} while (linedata != null);
		} catch (UnsupportedEncodingException e) {
			resp = "An error occured";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			resp = "An error occured";
			e.printStackTrace();
		}

		catch (IOException e) {
			resp = "An error occured";
			e.printStackTrace();
		}

		catch (NullPointerException exception) {
			resp = "An error occured";
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including after an exception.
			httpclient.getConnectionManager().shutdown();
		}

		return resp.trim();

	}

	protected void handleResponse(String resp) {
		super.onPostExecute(resp);
		signUp.progressDialog.cancel();
		Log.d("Create Account", "This is the result: " + resp);
		if (resp.equals("The email is in use")) {
			InvalidDataDialog dataDialog = new InvalidDataDialog(signUp, 9);
			dataDialog.show(signUp.getSupportFragmentManager(), "InvalidDataDialog");
			EditText email = (EditText) signUp.findViewById(R.id.email);
			email.requestFocus();
		} else if (resp.equals("Account creation successful")) {
			// commit writes synchronously; the 'Pending' status matches the verification wording
			// of message 14.
			SharedPreferences.Editor editorPref = (signUp
					.getSharedPreferences("app_preference", Context.MODE_PRIVATE)).edit();
			editorPref.putString("account_email", signUp.accountEmail);
			editorPref.putString("account_fullname", signUp.fullName);
			editorPref.putString("verification_status", "Pending");
			editorPref.commit();
			InvalidDataDialog dataDialog = new InvalidDataDialog(signUp, 14);
			dataDialog.show(signUp.getSupportFragmentManager(), "InvalidDataDialog");

			AccountSynchronizer accountSynchronizer = new AccountSynchronizer(
					signUp);
			accountSynchronizer.synchronize();
		}

	}

	@Override
	protected String doInBackground(JSONObject... params) {

		return createAccount(params);
	}

	@Override
	protected void onPostExecute(String result) {

		handleResponse(result);
	}

}
