/*
 * Runs one GET against the digital product service off the UI thread for ProductDetail, then, on
 * the UI thread, chooses what the screen does next from detail.requestType and the reply text.
 * doInBackground passes the path suffix to requestContent, which returns the trimmed body or a
 * fixed error string, and onPostExecute hands that to handleResponse. Depending on the case it
 * starts the billing purchase flow, opens ProductDiscount with a coupon, shows a
 * ProductDialogFragment message and starts a download plus a background content refresh, or asks
 * ProductDetail for a payload. Every branch except NotPurchased cancels detail.progressDialog, so
 * that dialog must exist before execute is called.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class CouponVerifyTask extends AsyncTask<String, Integer, String> {
    final ProductDetail detail;

    CouponVerifyTask(ProductDetail productdetail) {
        detail = productdetail;
    }

    /**
     * params[0] is appended to the base URL as it is, with no separator added. If the response has
     * no entity, resp stays empty and reaches handleResponse as an empty string.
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
                // readLine returns null at end of stream, and only then is the joined text copied
                // to resp; each line gets a trailing newline, which the final trim removes.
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
            // Every failure collapses to one error text. For request types other than GetPayLoad,
            // FreeProductDownload and VerifyCoupon it matches no named reply and ends in the final
            // 'not successful' message.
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
        } catch (Exception e) {
        	resp = "An error occured";
		}
        return resp.trim();

    }

    /**
     * requestType is tested before the reply, so for GetPayLoad, FreeProductDownload and
     * VerifyCoupon the body is used whatever it contains; only for other types do the text tests
     * decide. GetPayLoad is compared exactly, the other two ignoring case.
     */
    protected void handleResponse(String resp) {
        super.onPostExecute(resp);
        if (detail.requestType.equals("GetPayLoad")) {
            // The reply is passed to launchPurchaseFlow together with productSku, request code
            // 50001 and purchaseListener, so the purchase flow starts only after this server round
            // trip.
            detail.billingHelper.launchPurchaseFlow(detail, detail.productSku, 50001,
                    detail.purchaseListener, resp);
            detail.progressDialog.cancel();
        } else if (detail.requestType.equalsIgnoreCase("FreeProductDownload")) {
            detail.progressDialog.cancel();
            // The dialog is shown first, then downloadFile receives the reply, then the user's
            // recent content is fetched on a separate thread so that network work stays off the UI
            // thread.
            ProductDialogFragment dialog = new ProductDialogFragment(detail);
            Bundle data = new Bundle();

            data.putString("message", "The message is now being downloaded to your phone. Thank you.");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
            detail.downloadFile(resp);
            Thread thread = new Thread(new FreeDownloadRunnable(this));
            thread.start();
        } else if (detail.requestType.equalsIgnoreCase("VerifyCoupon")) {
            detail.progressDialog.cancel();
            // a valid coupon comes back as "<discount>-<couponId>"
            Pattern pattern = Pattern.compile("\\d+.\\d+");
            Matcher matcher = pattern.matcher(resp);
            if (matcher.matches()) {
                // For example '15-204' matches, splits into '15' and '204', and opens
                // ProductDiscount with coupondiscount 15 and couponid 204; any other reply, such
                // as a server message, is shown as a long Toast and the user stays on this screen.
                String[] data = resp.split("-");
                int discount = Integer.parseInt(data[0]);
                int id = Integer.parseInt(data[1]);
                Intent i = new Intent(detail, ProductDiscount.class);
                i.putExtra("productdetail", detail.productData);
                i.putExtra("coupondiscount", discount);
                i.putExtra("couponid", id);
                detail.startActivity(i);
                // Finishing removes ProductDetail from the back stack, so leaving ProductDiscount
                // does not return here.
                detail.finish();
            } else {
                Toast.makeText(detail, resp, Toast.LENGTH_LONG).show();
            }
        } else if (resp.contains("files.media-host.example")) {
            detail.progressDialog.cancel();
            ProductDialogFragment dialog = new ProductDialogFragment(detail);
            Bundle data = new Bundle();

            data
                    .putString("message",
                            "Your product purchase has being successfully processed, and is now been downloaded to your phone");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
            detail.downloadFile(resp);
            Thread thread = new Thread(new PurchaseDownloadRunnable(this));
            thread.start();
        } else if (resp.equals("Invalid Username or Password. Please try again.")) {
            detail.progressDialog.cancel();
            ProductDialogFragment dialog = new ProductDialogFragment(detail);

            Bundle data = new Bundle();
            data.putString("message",
                    "Invalid Username or Password. Please try again.");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
        } else if (resp.equals("Purchased")) {
            detail.progressDialog.cancel();
            ProductDialogFragment dialog = new ProductDialogFragment(detail);

            Bundle data = new Bundle();
            data
                    .putString(
                            "message",
                            "Our records show that you have purchased this product before.Please go to the Library section of the main window, to re-download the product.\nIf the product is not available in your Library section, click on Refresh Library on the menu button of your device to refresh your library. Thank you!");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
        } else if (resp.equals("NotPurchased")) {
            // progressDialog is left showing while ProductDetail.requestPayload continues the
            // flow.
            detail.requestPayload();
        } else {
            detail.progressDialog.cancel();
            // The raw reply is logged only in this fallback, before a generic failure message is
            // shown.
            Log.d("ProductDetail",
                    (new StringBuilder("This is the server response: "))
                            .append(resp).toString());
            ProductDialogFragment dialog = new ProductDialogFragment(detail);
            Bundle data = new Bundle();
            data.putString("message",
                    "Your product purchase was not successful, please try again later!");
            data.putInt("messageType", 0);
            dialog.setArguments(data);
            dialog.show(detail.getSupportFragmentManager(), "DownloadMessageDialog");
        }

    }

    @Override
    protected String doInBackground(String... params) {

        return requestContent(params);
    }

    /**
     * Called on the UI thread after doInBackground, which is why handleResponse can show fragments
     * and start activities.
     */
    @Override
    protected void onPostExecute(String result) {

        handleResponse(result);
    }

}
