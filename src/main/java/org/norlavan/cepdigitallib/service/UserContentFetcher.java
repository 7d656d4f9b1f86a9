/*
 * Downloads a user's purchased content as JSON arrays and stores each item as a usercontent row
 * through the content provider. fetchRecentUserContent asks only for items newer than the
 * timestamp saved in the app_preference file, while fetchUserContents asks for the user's full
 * list. Both loops raise the saved mostRecentContentTimestamp to each newer purchasedDate before
 * inserting the item, so the next recent fetch starts from the latest purchase seen. Rows are
 * keyed by the server's id, so refetched items replace their earlier rows.
 */
package org.norlavan.cepdigitallib.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.data.AppUris;

public class UserContentFetcher {
	
	private Context context;
	
	public UserContentFetcher(Context context){
		this.context = context;
	}
	
	public void fetchRecentUserContent(String email){
		
		SharedPreferences userPreference = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		// A value of 0 is sent when no item has been stored yet.
		long mostRecentTimestamp = userPreference.getLong("mostRecentContentTimestamp", 0);
		
		// An empty email sends no request and changes nothing.
		if(!email.isEmpty()){
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet contentGet = new HttpGet("http://www.digital-library.example/digital_lib_service/usercontentservice/getrecentusercontent/" + email + "/" + mostRecentTimestamp);
			
			try {
				HttpResponse response = httpClient.execute(contentGet);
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
					
					try{
						JSONArray productsArray = new JSONArray(sb.toString());
						if((productsArray != null) && (productsArray.length() > 0)){
							
							
							for(int i = 0; i < productsArray.length(); i++){
								JSONObject productObject = productsArray.getJSONObject(i);
								long timestamp = productObject.getLong("purchasedDate");
								
								// The preference is reread on each pass because the previous pass
								// may have raised it; with a saved 100 and items dated 150, 120
								// and 200, it becomes 150, stays at 150, then becomes 200.
								long currentMostRecentContentTimestamp = userPreference.getLong("mostRecentContentTimestamp", 0);
								Date currentMostRecentTimestampDate = new Date(currentMostRecentContentTimestamp);
								
								Date timestampDate = new Date(timestamp);
								
								// Comparing Dates built from the two longs gives the same order as
								// comparing the longs; an equal date rewrites the same value.
								if(timestampDate.compareTo(currentMostRecentTimestampDate) >= 0){
									SharedPreferences.Editor editor = userPreference.edit();
									editor.putLong("mostRecentContentTimestamp", timestamp);
									editor.commit();
								}
								
								// The timestamp is already committed here, so it advances even if
								// insertUserContent skips this item after a JSON error.
								insertUserContent(productObject);
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	/**
	 * Maps one server object onto usercontent columns and inserts it; _id is the server's id, so a
	 * repeated item replaces its row rather than adding a new one.
	 */
	public void insertUserContent(JSONObject contentData){
		ContentValues userContent = new ContentValues();
		
		// Any missing key throws JSONException, which skips only this item.
		try {
			userContent.put("_id", contentData.getLong("id"));
			userContent.put("product_sku", contentData.getString("productSku"));
			userContent.put("product_title", contentData.getString("productTitle"));
			userContent.put("product_description", contentData.getString("productDescription"));
			userContent.put("jacket_url", contentData.getString("jacketUrl"));
			// purchasedDate is a long, but the column is declared text, so SQLite stores it as
			// text.
			userContent.put("date_purchased", contentData.getLong("purchasedDate"));
			userContent.put("product_format", contentData.getString("format"));
			
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.insert(AppUris.USER_CONTENT_URI, userContent);
			contentResolver.notifyChange(AppUris.USER_CONTENT_URI, null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the recent fetch, this sends no timestamp and does not check for an empty email; the
	 * saved timestamp is still raised for each item.
	 */
	public void fetchUserContents(String email){

		SharedPreferences userPreference = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		long mostRecentTimestamp = userPreference.getLong("mostRecentContentTimestamp", 0);		
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet contentGet = new HttpGet("http://www.digital-library.example/digital_lib_service/usercontentservice/getcepusercontents/" + email);

		try {
			HttpResponse response = httpClient.execute(contentGet);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				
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
				
				try{
					// An empty or non-array body throws and is caught below, leaving the table and
					// the timestamp unchanged.
					JSONArray productsArray = new JSONArray(sb.toString());
					
					if((productsArray != null) && (productsArray.length() > 0)){
						for(int i = 0; i < productsArray.length(); i++){
							JSONObject productObject = productsArray.getJSONObject(i);
							long timestamp = productObject.getLong("purchasedDate");
							
							long currentMostRecentContentTimestamp = userPreference.getLong("mostRecentContentTimestamp", 0);
							Date currentMostRecentTimestampDate = new Date(currentMostRecentContentTimestamp);
							
							Date timestampDate = new Date(timestamp);
							
							// Same running-maximum rule as the recent fetch, so a full fetch also
							// sets the starting point for later recent fetches.
							if(timestampDate.compareTo(currentMostRecentTimestampDate) >= 0){
								SharedPreferences.Editor editor = userPreference.edit();
								editor.putLong("mostRecentContentTimestamp", timestamp);
								editor.commit();
							}
							
							insertUserContent(productObject);
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
