/*
 * Asks the server whether the stored account email has been verified and posts a notification when
 * the answer is clear. It reads account_email from the app_preference file, requests the status
 * for that email with all spaces removed, and compares the trimmed response body. Verified and
 * Failed each set VerificationStatus.lastStatus before calling showNotification, which uses that
 * value as the notification id; any other reply does nothing.
 */
package org.norlavan.cepdigitallib.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class VerificationCheckRunnable implements Runnable{

	final VerificationStatus status;
	
	VerificationCheckRunnable(VerificationStatus status){
		this.status = status;
	}
	
	@Override
	public void run() {
		
		SharedPreferences userPreference = status.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		
		String email = userPreference.getString("account_email", "");
		// With no saved email, no request is made.
		if(!email.isEmpty()){
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet verificationGet = new HttpGet("http://www.digital-library.example/digital_lib_service/useraccountservice/checkuserverificationstatus/" + email.replace(" ", "").trim());
			
			try {
				HttpResponse response = httpClient.execute(verificationGet);
				HttpEntity entity = response.getEntity();
				
				if(entity != null){
					
					InputStream instream = entity.getContent();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
					StringBuilder sb = new StringBuilder();
					String line = "";
					
					try{
						while((line = reader.readLine()) != null){
							sb.append(line + "\n");
						}
					}catch(IOException e){
						e.printStackTrace();
					}finally{
						try{
							instream.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					
					// Trimming removes the newline appended after each line, so a body of Verified
					// followed by a line break still matches.
					String responseText = sb.toString().trim();
					
					
					// Matching is exact and case-sensitive; each outcome stores its code in
					// lastStatus before notifying, because showNotification posts under that id,
					// so verified and failed notices occupy separate slots.
					if(responseText.equals("Verified")){
						
						//A positive verification notification
						VerificationStatus.lastStatus = 1;
						status.showNotification("Your account for the Example Digital Library has been verified successfully");
					}else if(responseText.equals("Failed")){
						//A failed verification notification
						VerificationStatus.lastStatus = 2;
						
						Log.d("VerificationStatus", "The failed verification section was entere!");
						status.showNotification("Your account for the Example Digital Library has failed verification!");
					}
				}
			
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}

	}

}
