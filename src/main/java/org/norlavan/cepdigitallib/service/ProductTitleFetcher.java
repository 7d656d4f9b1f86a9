/*
 * Downloads the product catalogue as a JSON array over HTTP and stores each element as a
 * digitalproduct row through the content provider. fetchProductTitles reads the whole response
 * body, parses it, and hands each object to insertProductTitle with an id taken from its position
 * in the array. Because the provider inserts with replace, each fetch overwrites rows by position.
 * The network call blocks, and ProductTitleRunnable is what invokes it.
 */
package org.norlavan.cepdigitallib.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.data.AppUris;

public class ProductTitleFetcher {

	private Context context;

	public ProductTitleFetcher(Context context) {
		this.context = context;
	}

	private void insertProductTitle(JSONObject productTitleData, long fallbackId) {
		ContentValues productTitle = new ContentValues();
		
		// Any missing key throws JSONException, which skips only this product; the loop in
		// fetchProductTitles goes on to the next one.
		try {
			// The id is the element's position, not a server id: a fetch of three products writes
			// ids 1, 2 and 3, and a later fetch of two replaces rows 1 and 2 while row 3 stays.
			productTitle.put("_id", fallbackId);
			productTitle.put("sku", productTitleData.getString("productSku"));
			productTitle.put("title", productTitleData.getString("productTitle"));
			productTitle.put("description", productTitleData.getString("productDescription"));
			productTitle.put("price", productTitleData.getString("price"));
			productTitle.put("jacketUrl", productTitleData.getString("jacketUrl"));
			productTitle.put("categoryName", productTitleData.getString("jacketUrl"));
			productTitle.put("format", productTitleData.getString("format"));
			productTitle.put("datePublished", productTitleData.getLong("datePublished"));
			
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.insert(AppUris.PRODUCT_TITLE_URI, productTitle);
			contentResolver.notifyChange(AppUris.PRODUCT_TITLE_URI, null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fetchProductTitles() {

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet titleGet = new HttpGet("http://www.digital-library.example/digital_lib_service/digitalproductservice/getcepproducttitles/");

		try {
			HttpResponse response = httpClient.execute(titleGet);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				
				try{
					while((line = reader.readLine()) != null){
						// Each line gets its newline back, which JSON parsing treats as
						// whitespace.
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
					// An empty or non-array body throws here and is caught below, so nothing is
					// inserted.
					JSONArray productsArray = new JSONArray(sb.toString());
					
					if((productsArray != null) && (productsArray.length() > 0)){
						for(int i = 0; i < productsArray.length(); i++){
							JSONObject productObject = productsArray.getJSONObject(i);
							long fallbackId = i + 1;
							insertProductTitle(productObject, fallbackId);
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
