/*
 * Fetches the new-release list over HTTP GET on a background thread and returns the raw body text.
 * On the UI thread it parses the JSON array into ProductDataBundle objects, stores them in the
 * fragment's productList and calls showProducts. Network errors are printed and whatever was read
 * so far is returned, often an empty string. That string then fails parsing, so nothing is shown
 * and the progress dialog stays up.
 */
package org.norlavan.cepdigitallib.products;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.norlavan.cepdigitallib.data.ProductDataBundle;

class ProductLoadTask extends AsyncTask<Void, Void, String> {
	final ProductListFragment fragment;

	ProductLoadTask(ProductListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(Void... params) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();

		String webservice = "http://www.library.example/digital_lib_service/digitalproductservice/getcepnewreleases";
		HttpGet httpGet = new HttpGet(webservice);

		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();

			// A response with no entity leaves the builder empty, so an empty string is returned.
			if (entity != null) {
				InputStream stream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line;

				try {
					while ((line = reader.readLine()) != null) {
						// readLine drops line endings, so each line is joined back with "\n".
						builder.append(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					//Close the stream
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// a fragment recreated meanwhile loads anew; this one has no screen left to fill
		if (!fragment.isAdded()) return;

		JSONArray json;

		try {
			// An empty or non-array body throws JSONException here; it is caught below and no list
			// is shown.
			json = new JSONArray(result);

			// An empty array returns early, leaving productList and the progress dialog as they
			// were.
			if (json == null || json.length() <= 0) return;

			fragment.productList = new ArrayList<ProductDataBundle>(json.length());

			for (int counter = 0;counter < json.length();counter ++){
				JSONObject jsonData = json.getJSONObject(counter);
				ProductDataBundle product = new ProductDataBundle();

				// A missing or mistyped key in any object throws and stops the loop before
				// showProducts, leaving productList with only the items added so far.
				product.setId(jsonData.getLong("id"));
				product.setSku(jsonData.getString("sku"));
				product.setTitle(jsonData.getString("title"));
				product.setDescription(jsonData.getString("description"));
				product.setPrice(jsonData.getString("price"));
				product.setFormat(jsonData.getString("format"));
				product.setCategoryName(jsonData.getString("jacketUrl"));
				// recentStatus becomes the flag that shows the "new" badge in ProductAdapter.
				product.setFlagged(jsonData.getBoolean("recentStatus"));

				fragment.productList.add(product);
			}

			fragment.showProducts(fragment.productList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
