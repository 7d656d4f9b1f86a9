/*
 * Posts the login JSON to the account service in the background and routes the UI by the reply
 * text. doInBackground records the submitted email on the Login activity before sending, so a
 * success can store it and AccountSyncRunnable can use it. onPostExecute cancels the progress
 * dialog. On success it enables sync, saves the email, starts the content sync thread and opens
 * Main. Otherwise it shows the failed-authentication dialog or a toast.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.common.AccountSynchronizer;

/**
 * Handles the Login action in a separate thread
 *
 */
class LoginTask extends AsyncTask<JSONObject, Integer, String> {
	
	final Login login;

	LoginTask(Login login) {
		this.login = login;
	}
	
	@Override
	protected String doInBackground(JSONObject... params) {
		HttpClient myHttpClient= new DefaultHttpClient();
        String loginUrl = "https://www.library-service.example/digital_lib_service/useraccountservice/ceplogin";
		HttpPost myHttpPost;
		String loginResult = "";
		myHttpPost = new HttpPost(loginUrl);	
		myHttpPost.setHeader("content-type", "application/json");
		
		 try {
			  // The JSON object is sent in its string form. getString throws if the email key is
			  // absent, and the generic catch turns that into the error string.
			  myHttpPost.setEntity(new StringEntity(params[0].toString()));
			  login.accountEmail = params[0].getString("email");
			  
			  HttpResponse response = myHttpClient.execute(myHttpPost);
			  
			  InputStream inputStream= response.getEntity().getContent();
	           	
			  BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			  StringBuilder stringBuilder = new StringBuilder();

			  String line = "";
			  while ((line = bufferedReader.readLine()) != null)
			    {
			    	// The lines are rejoined with newlines and trimmed on return, so a reply of
			    	// "Successful\n" compares equal to "Successful".
			    	stringBuilder.append(line + "\n");
			    }
			  loginResult = stringBuilder.toString();
			  Log.d("MyAccount",loginResult);

		} catch (UnsupportedEncodingException e) {
			loginResult = "An error occured";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			loginResult = "An error occured";
			e.printStackTrace();
		} catch (IOException e) {
			loginResult = "An error occured";
			e.printStackTrace();
		} catch (NullPointerException e){
			loginResult = "An error occured";
		} catch (Exception e){
			loginResult = "An error occured";
		} finally {
			myHttpClient.getConnectionManager().shutdown();
		}
		return loginResult.trim();
	}
	
	//Executed after the completion of login thread
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		login.progressDialog.cancel();
		
		// Only an exact "Successful" reply counts. The error string and any other text go to the
		// toast, unless the text equals the invalid-credentials message.
		if (result.equals("Successful")){
			AccountSynchronizer accountSynchronizer = new AccountSynchronizer(login);
			accountSynchronizer.enableSync();
			
			//Store user email
			SharedPreferences settings = login.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor preferenceEditor = settings.edit();
			String accountEmail = settings.getString("account_email", "");
			// An email that is already stored is kept, and only an empty preference is filled with
			// the email just used.
			if(accountEmail.isEmpty()){
				preferenceEditor.putString("account_email", login.accountEmail);
				preferenceEditor.commit();
			}
			
			//Sync user Contents
			Thread accountSyncThread = new Thread(new AccountSyncRunnable(this));
			accountSyncThread.start();
			
			final Intent homeIntent = new Intent(login, Main.class);
			login.startActivity(homeIntent);
			login.finish();
			
		}else if(result.equals("Invalid Username or Password. Please try again.")){
			// Type 8 selects the "authentication was not successful" message in
			// LoginMessageDialog.
			LoginMessageDialog dialog = new LoginMessageDialog(login, 8);
    		dialog.show(login.getSupportFragmentManager(), "AccountMessageDialog");
		}else{
			Toast.makeText(login,
					"You can not be logged in at this time. Try again later!",
					Toast.LENGTH_LONG).show();
		}
	}
}
