/*
 * Downloads one library item in the background. doInBackground builds a URL from three path
 * values, sends a GET and returns the trimmed response body. onPostExecute then runs on the UI
 * thread, closes the progress dialog and picks a message from that text. Every failure becomes a
 * fixed error string, and that string ends in the generic failure dialog.
 */
package org.norlavan.cepdigitallib.activity;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles the download action in a separate thread
 *
 */
class ContentDownloadTask extends AsyncTask<String[], Integer, String> {
	
	final LibraryItemDetail detail;

	ContentDownloadTask(LibraryItemDetail libraryItemDetail) {
		detail = libraryItemDetail;
	}
	
	@Override
	protected String doInBackground(String[]... params) {
		HttpClient client = new DefaultHttpClient();
		String downloadResult = "";
		
		try {
			// Only the first array is read, and it must hold at least three strings. Each string
			// is URI-encoded into its own path segment, so a slash inside a value stays inside
			// that segment. A shorter array ends in the generic catch.
			String[] productParams = params[0];
			String downloadUrl = "https://www.library-service.example/digital_lib_service/digitalproductservice/downloadcepproduct/"+
	        				Uri.encode(productParams[0])+ "/" +Uri.encode(productParams[1])+"/"+Uri.encode(productParams[2]);
			HttpGet downloadGet= new HttpGet(downloadUrl);
			downloadGet.setHeader("content-type", "plain/text");
			HttpResponse response = client.execute(downloadGet);
			HttpEntity resEntity =response.getEntity();
			
			 // If the response has no entity, the result stays empty, and empty text matches
			 // neither success test below.
			 if (resEntity != null) {    

				InputStream inputStream= resEntity.getContent();
	           	
			    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			    StringBuilder stringBuilder = new StringBuilder();

			    String line = "";
			    while ((line = bufferedReader.readLine()) != null)
			    {
			    	// Each line gets its newline back, and the trim on return removes the last
			    	// one, so "Download exhausted\n" becomes "Download exhausted".
			    	stringBuilder.append(line + "\n");
			    }
			    downloadResult = stringBuilder.toString();
	         
			 }
		} catch (UnsupportedEncodingException e) {
			downloadResult = "An error occured";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			downloadResult = "An error occured";
			e.printStackTrace();
		} catch (HttpHostConnectException e){
			new LibraryMessageDialog(detail, "Unable to access the internet at this time. Please try again!", 0).
				show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
			downloadResult = "An error occured";
			e.printStackTrace();
		} catch (IOException e) {
			downloadResult = "An error occured";
			e.printStackTrace();
		} catch (NullPointerException e){
			downloadResult = "An error occured";
			e.printStackTrace();
		} catch (Exception e){
			downloadResult = "An error occured";
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return downloadResult.trim();
	}
	
	//Executed after the completion of download thread
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// The progress dialog is closed first, so it is dismissed whichever branch runs below.
		detail.progressDialog.cancel();
		
		// Success is recognised by the media host name appearing in the body, and the whole body
		// is then passed to downloadFile.
		if (result.contains("files.library-media.example")){
			new LibraryMessageDialog(detail, "Your content is now been downloaded to your device", 0).
			show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
			detail.downloadFile(result);
			
			
		}else if(result.equals("Download exhausted")){
			
			new LibraryMessageDialog(detail, "You have reached the download limit for this message! " +
					"You need to re-purchase the message again, to be able to download it.", 0).
			show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
			
			
		}else{
			new LibraryMessageDialog(detail, "Your content download was not successful, " +
					"please try again later!", 0).
			show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
			
		}
	}
}
