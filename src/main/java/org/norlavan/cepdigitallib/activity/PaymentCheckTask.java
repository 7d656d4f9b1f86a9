/*
 * Runs one GET against the digital product service for ProductDiscount and, back on the UI thread,
 * acts on the reply. doInBackground passes the path suffix to requestContent, which returns the
 * trimmed body or a fixed error string, and onPostExecute hands it to handleResponse. When
 * requestType is GetPayLoad the reply becomes an argument to the coupon purchase flow; otherwise
 * the reply text chooses between starting the media download, showing a MessageDialog, or asking
 * ProductDiscount for a payload. PayloadCallback reuses this task to record a completed purchase.
 */
package org.norlavan.cepdigitallib.activity;

import android.os.AsyncTask;
import android.os.Bundle;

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
import org.apache.http.impl.client.DefaultHttpClient;

class PaymentCheckTask extends AsyncTask<String, Integer, String> {
    final ProductDiscount discount;

    PaymentCheckTask(ProductDiscount productdiscount) {
        discount = productdiscount;
    }

    /**
     * params[0] is appended to the base URL unchanged, so it carries its own leading '/', as the
     * recordcepproductpurchasedwithcoupon path built in PayloadCallback does. With no entity resp
     * stays empty; any exception replaces it with the error text, which matches no named reply and
     * reaches the final failure message.
     */
    protected String requestContent(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        String resp = "";
        try {
            String url = params[0];
            HttpGet httpget = new HttpGet((new StringBuilder(
                    "http://www.library-service.example/digital_lib_service/digitalproductservice"))
                    .append(url).toString());
            httpget.setHeader("content-type", "plain/text");
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                BufferedReader bufferedreader = new BufferedReader(
                        new InputStreamReader(instream));
                StringBuilder stringbuilder = new StringBuilder();
                String linedata;
                // Lines are joined with newlines and copied to resp only once readLine returns
                // null at end of stream.
                do {
                    linedata = bufferedreader.readLine();
                    if (linedata != null)
                        stringbuilder.append((new StringBuilder(String
                                .valueOf(linedata))).append("\n").toString());
                    else
                        resp = stringbuilder.toString();
                } while (linedata != null);
            }
        }

        catch (UnsupportedEncodingException e) {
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
            exception.printStackTrace();
        } catch (Exception e) {
        	resp = "An error occured";
        	e.printStackTrace();
		}
        return resp.trim();

    }

    protected void handleResponse(String resp) {
        super.onPostExecute(resp);

        // Tested before the reply text, so in this mode the body is passed on whatever it
        // contains.
        if (discount.requestType.equals("GetPayLoad")) {
            // The SKU is couponId + '_' + product SKU, for example coupon 12 and SKU 'book_5' give
            // '12_book_5'; PayloadCallback compares the finished purchase against this same
            // string, and 10001 is the request code.
            discount.iabHelper.launchPurchaseFlow(discount, new StringBuilder(String.valueOf(discount.couponId)).append("_").append(discount.productBundle.getSku()).toString(), 10001, discount.payloadListener, resp);
            discount.progressDialog.cancel();
        }  else if (resp.contains("files.media-host.example")) {
            discount.progressDialog.cancel();
            MessageDialog dialog = new MessageDialog(discount);
            Bundle data = new Bundle();

            data
                    .putString("message",
                            "Your product purchase has been successfully processed, and is now being downloaded to your phone");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(discount.getSupportFragmentManager(), "DownloadMessageDialog");
            // The reply is passed to downloadMedia together with the product SKU; unlike
            // CouponVerifyTask, no content refresh thread is started.
            discount.downloadMedia(discount.productBundle.getSku(), resp);

        } else if (resp.equals("Invalid Username or Password. Please try again.")) {
            discount.progressDialog.cancel();
            MessageDialog dialog = new MessageDialog(discount);

            Bundle data = new Bundle();
            data.putString("message",
                    "Invalid Username or Password. Please try again.");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(discount.getSupportFragmentManager(), "DownloadMessageDialog");
        } else if (resp.equals("Purchased")) {
            discount.progressDialog.cancel();
            MessageDialog dialog = new MessageDialog(discount);

            Bundle data = new Bundle();
            data
                    .putString(
                            "message",
                            "Our records show that you have purchased this product before.Please go to the Library section of the main window, "
                                    + "to re-download the product.\nIf the product is not available in your Library section, " +
                                    "click on Refresh Library on the menu button of your device to refresh your library. Thank you!");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(discount.getSupportFragmentManager(), "DownloadMessageDialog");
        } else if (resp.equals("NotPurchased")) {
           // progressDialog stays showing here while requestPayload continues the purchase.
           discount.requestPayload();
        } else {
            discount.progressDialog.cancel();
            MessageDialog dialog = new MessageDialog(discount);
            Bundle data = new Bundle();
            data.putString("message",
                    "Your product purchase was not successful, please try again later!");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(discount.getSupportFragmentManager(), "DownloadMessageDialog");
        }

    }

    @Override
    protected String doInBackground(String... params) {

        return requestContent(params);
    }

    /**
     * Called on the UI thread after doInBackground, so handleResponse can show dialogs and start
     * the purchase flow.
     */
    @Override
    protected void onPostExecute(String result) {

        handleResponse(result);
    }

}
