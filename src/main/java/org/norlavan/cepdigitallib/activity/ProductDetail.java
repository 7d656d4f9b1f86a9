/*
 * Shows one product passed in the intent as a ProductDataBundle and offers buying, free download
 * or coupon use, depending on its format and price. For paid products an in-app billing helper is
 * set up in onCreate and disposed in onDestroy. The buy and free-download actions first require a
 * stored account email. They then send a server path through CouponVerifyTask, setting requestType
 * so the result handling knows which request it answers. Files are fetched into public media
 * directories, through DownloadQueue before Honeycomb and through the system DownloadManager
 * afterwards.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.norlavan.cepdigitallib.CepDigitalLibApplication;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.DownloadQueue;
import org.norlavan.cepdigitallib.common.DownloadRequest;
import org.norlavan.cepdigitallib.common.ImageUrlBuilder;
import org.norlavan.cepdigitallib.data.ProductDataBundle;

public class ProductDetail extends DigitLibActivity {

	private CepDigitalLibApplication app;
	private ImageLoader imageLoader;
	private String productTitle;
    private SharedPreferences preferences;
	/**
	 * Read from the intent in onCreate; the download, file-naming and purchase methods all read
	 * format, price, title, sku or id from it, so they depend on onCreate having run.
	 */
	ProductDataBundle productData;
    ProgressDialog progressDialog;
    /**
     * Created only for products whose price is not Free, so it stays null for free ones; onDestroy
     * checks for that.
     */
    org.norlavan.cepdigitallib.common.billing.IabHelper billingHelper;
    /**
     * Assigned from productData by buyProductItem and downloadFreeAudio, and sent together with
     * accountEmail by requestPayload.
     */
    String productSku;
    String accountEmail;
    /**
     * Tells the CouponVerifyTask result handling which request was sent. buyProductItem,
     * requestPayload, downloadFreeAudio and the coupon dialog set it before starting the task.
     */
    String requestType = "";
    String couponCode;
    String pendingMessage = "";
	
    /**
     * Both listeners receive this activity when the activity object is constructed, before
     * onCreate runs.
     */
    org.norlavan.cepdigitallib.common.billing.PayloadListener purchaseListener = new ProductPurchaseListener(this);
	org.norlavan.cepdigitallib.common.billing.ConsumeFinishedListener inventoryListener = new ProductConsumeListener(this);
    
    /**
     * Logs the message at error level, then shows it in an alert with an "Error: " prefix.
     */
    void onError(String message) {
        Log.e(ProductDetail.class.getSimpleName(), "**** TrivialDrive Error: " + message);
        showAlert("Error: " + message);
    }
    
    /**
     * The neutral OK button has no listener, so tapping it only dismisses the dialog.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(ProductDetail.class.getSimpleName(), "Showing alert dialog: " + message);
        bld.create().show();
    }    
    
    /**
     * When external storage is not mounted, only an informational dialog with messageType 0
     * appears and nothing is queued.
     */
    final void downloadFile(String urlString) {
    	String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            
        	ProductDialogFragment dialog = new ProductDialogFragment(this);
            Bundle arguments = new Bundle();
            arguments.putString("message","The message file cannot be downloaded at this time, because your media card is unavailable!");
            arguments.putInt("messageType", 0);
            dialog.setArguments(arguments);
            dialog.show(this.getSupportFragmentManager(), "DownloadMessageDialog");
            
        } else {
        	
        	File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            
            // mkdirs returns true only when it created the Music directory, so isDirectory covers
            // the case where it already existed; when neither holds, nothing is queued.
            if (destinationDirectory.mkdirs() || destinationDirectory.isDirectory()) {
            	// Below Honeycomb the package's DownloadQueue is used with this app's package
            	// name. Otherwise the system DownloadManager saves into the public directory from
            	// getMediaDirectory under the name from getFileName, so an audio product titled
            	// Psalms lands in Music as Psalms.mp3.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            		
            		DownloadQueue downloadQueue = new DownloadQueue(this.getContentResolver(), "org.norlavan.cepdigitallib");
                    DownloadRequest request = new DownloadRequest(Uri.parse(urlString));
                    request.setDestination(this.getMediaDirectory(), this.getFileName());
                    downloadQueue.enqueue(request);
                    
            	} else {
	            	DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
	            	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
	        	    request.setDestinationInExternalPublicDir(this.getMediaDirectory(),this.getFileName());
	        	    downloadManager.enqueue(request);
            	}
            }
        }    
    }  
    
    /**
     * Sends /ceppayload/<email>/<sku> built from accountEmail and productSku as last set by
     * buyProductItem or downloadFreeAudio, tagged as a GetPayLoad request.
     */
    final void requestPayload() {
		CouponVerifyTask couponVerifyTask = new CouponVerifyTask(this);
		this.requestType = "GetPayLoad";
		couponVerifyTask.execute("/ceppayload/" + this.accountEmail + "/" + this.productSku);
    }
    
    /**
     * Maps the format to a public Environment directory name: audio to Music, video to Movies, and
     * any other format to an empty string.
     */
    private String getMediaDirectory() {
    	String mediaDirectory = "";
    	if (productData.getFormat().equals("audio")) {
    		mediaDirectory = Environment.DIRECTORY_MUSIC;
    	} else if (productData.getFormat().equals("video")) {
    		mediaDirectory = Environment.DIRECTORY_MOVIES;
    	}
    	
    	return mediaDirectory;
    }

    /**
     * Appends .mp3 for audio and .mp4 for video to the title as it is, so a title of Grace gives
     * Grace.mp3; other formats give an empty name.
     */
    private String getFileName() {
    	String fileName = "";
    	if (productData.getFormat().equals("audio")) {
    		fileName = productData.getTitle() + ".mp3";
    	} else if (productData.getFormat().equals("video")) {
    		fileName = productData.getTitle() + ".mp4";
    	}
        	
    	return fileName;
    }

	/**
	 * Logs the developer payload and returns true for every payload.
	 */
	boolean handlePayload(org.norlavan.cepdigitallib.common.billing.Payload payload) {
        Log.d(ProductDetail.class.getSimpleName(), "This is the payload: " + payload.getDeveloperPayload());
        return true;
    }
	
	/**
	 * Bound to the buy buttons from the layout. With no stored email, a dialog with messageType 10
	 * asks the user to log in. Otherwise the server is asked whether this account already owns the
	 * product, keyed by product id rather than sku, with requestType cleared so the reply is read
	 * as that check. An indeterminate progress dialog is then shown and kept in progressDialog.
	 */
	public void buyProductItem(View v) {    
		this.productSku = productData.getSku();
        accountEmail = preferences.getString("account_email", "");
        
        if (accountEmail.isEmpty()) {
        	
            ProductDialogFragment productDetail = new ProductDialogFragment(this);
            Bundle arguments = new Bundle();
            arguments.putString("message","You will not be able to make a purchase unless you log into your account. Do you want to log in now?");
            arguments.putInt("messageType", 10);
            productDetail.setArguments(arguments);
            productDetail.show(this.getSupportFragmentManager(), "DownloadMessageDialog");
            
        } else {

			// Check whether the product has already been purchased
			CouponVerifyTask purchaseTask = new CouponVerifyTask(this);
			this.requestType = "";
			purchaseTask.execute("/checkCepPurchasedProduct/" + accountEmail + "/" + productData.getId());
			progressDialog = ProgressDialog.show(this, this.getString(R.string.app_name),"Please wait...", true);	
	    
        }    
	}
	
	/**
	 * Uses the same login check as buyProductItem, with download wording. It then requests
	 * /downloadcepfreeproduct/<email>/<id> tagged as FreeProductDownload and shows the same
	 * progress dialog.
	 */
	public void downloadFreeAudio(View v) {
		
		this.productSku = productData.getSku();
        accountEmail = preferences.getString("account_email", "");
        
        if (accountEmail.isEmpty()) {
        	
            ProductDialogFragment dialog = new ProductDialogFragment(this);
            Bundle arguments = new Bundle();
            arguments.putString("message","You will not be able to download this message unless you log into your account. Do you want to log in now?");
            arguments.putInt("messageType", 10);
            dialog.setArguments(arguments);
            dialog.show(this.getSupportFragmentManager(), "DownloadMessageDialog");
            
        } else {
			CouponVerifyTask couponVerifyTask = new CouponVerifyTask(this);
			this.requestType = "FreeProductDownload";
			couponVerifyTask.execute("/downloadcepfreeproduct/" + this.accountEmail + "/" + productData.getId());
			progressDialog = ProgressDialog.show(this, this.getString(R.string.app_name),"Please wait...", true);			
        }
	}

    /**
     * The sku alert is shown first in every case. The billing helper then gets the result, and
     * only a result it does not claim goes to the superclass and is followed by the
     * processed-purchase dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	data.getExtras();
    	this.showAlert("(onActivityResult)Product purchased: sku; " + productSku);
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);   
            
            ProductDialogFragment productDetail = new ProductDialogFragment(this);
            Bundle arguments = new Bundle();
            arguments.putString("message","Your product purchase has been successfully processed, and is now been downloaded to your phone");
            arguments.putInt("messageType", 0);
            productDetail.setArguments(arguments);
            productDetail.show(this.getSupportFragmentManager(), "DownloadMessageDialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.setContentView(R.layout.product_detail);
		// The extra key is the bundle's full class name, so the starting intent must use exactly
		// that key.
		this.productData = (ProductDataBundle)this.getIntent().getParcelableExtra("org.norlavan.cepdigitallib.data.ProductDataBundle");

        preferences = this.getSharedPreferences("app_preference", MODE_PRIVATE);
        
		// Free is matched ignoring case, so "free" or "FREE" also skip billing setup and get
		// download buttons instead of buy buttons.
		if (!this.productData.getPrice().equalsIgnoreCase("Free")) {
    	    // Connect to the In-app Billing helper
	        String base64EncodedPublicKey = org.norlavan.cepdigitallib.common.NetworkStatus.getPublicKey();
	        this.billingHelper = new org.norlavan.cepdigitallib.common.billing.IabHelper(this, base64EncodedPublicKey);
            this.billingHelper.enableDebugLogging(true);
	        // Start billing setup
	        this.billingHelper.startSetup(new ProductSetupListener(this));
		}

		this.productTitle = productData.getTitle();

		app = (CepDigitalLibApplication)getApplication();
		this.imageLoader = app.getImageLoader();
                
        if (productData.getFormat().equals("audio")) {
        	if (!this.productData.getPrice().equalsIgnoreCase("Free")) {
    			// A price of 4.99 is shown as $4.99, and the button reads "Buy $4.99 (Audio)"; the
    			// coupon button appears only for paid products.
    			String formattedPrice = "$" + this.productData.getPrice();
    			((TextView)this.findViewById(R.id.txtDetAudioProductPrice)).setText(formattedPrice);
    			((LinearLayout)this.findViewById(R.id.layoutDetAudioPrice)).setVisibility(View.VISIBLE);
    			((ImageView)this.findViewById(R.id.imgDetAudioFormat)).setVisibility(View.VISIBLE);

    			Button btnBuyAudio = (Button)this.findViewById(R.id.btnBuyAudio);
    			btnBuyAudio.setVisibility(View.VISIBLE);
    			btnBuyAudio.setText("Buy "+ formattedPrice + " (Audio)");
    			
                Button btnUseCoupon = (Button)findViewById(R.id.btnUseCoupon);
                btnUseCoupon.setVisibility(View.VISIBLE);
        	} else {
    			((TextView)this.findViewById(R.id.txtDetAudioProductPrice)).setText(this.productData.getPrice());
    			((LinearLayout)this.findViewById(R.id.layoutDetAudioPrice)).setVisibility(View.VISIBLE);
    			((ImageView)this.findViewById(R.id.imgDetAudioFormat)).setVisibility(View.VISIBLE);

    			Button btnDownloadAudio = (Button)this.findViewById(R.id.btnDownloadAudio);
    			btnDownloadAudio.setVisibility(View.VISIBLE);  
    			btnDownloadAudio.setText("Download Audio");
        	}
		}
        
        // Checked independently of the audio branch, so a format that is neither audio nor video
        // shows no price, format icon or action button.
        if (productData.getFormat().equals("video")) {
        	if (!this.productData.getPrice().equalsIgnoreCase("Free")) {
    			String formattedPrice = "$" + this.productData.getPrice();
    			((TextView)this.findViewById(R.id.txtDetVideoProductPrice)).setText(formattedPrice);
    			((LinearLayout)this.findViewById(R.id.layoutDetVideoPrice)).setVisibility(View.VISIBLE);
    			((ImageView)this.findViewById(R.id.imgDetVideoFormat)).setVisibility(View.VISIBLE);
    			
    			Button btnBuyVideo = (Button)this.findViewById(R.id.btnBuyVideo);
    			btnBuyVideo.setVisibility(View.VISIBLE);
    			btnBuyVideo.setText("Buy "+ formattedPrice + " (Video)");
    			
                Button btnUseCoupon = (Button)findViewById(R.id.btnUseCoupon);
                btnUseCoupon.setVisibility(View.VISIBLE);
        	} else {
        		((TextView)this.findViewById(R.id.txtDetVideoProductPrice)).setText(this.productData.getPrice());
    			((LinearLayout)this.findViewById(R.id.layoutDetVideoPrice)).setVisibility(View.VISIBLE);
    			((ImageView)this.findViewById(R.id.imgDetVideoFormat)).setVisibility(View.VISIBLE);

    			Button btnDownloadVideo = (Button)this.findViewById(R.id.btnDownloadVideo);
    			btnDownloadVideo.setVisibility(View.VISIBLE);  
    			btnDownloadVideo.setText("Download Video");
        	}
		}
        
		((TextView)this.findViewById(R.id.txtDetProductTitle)).setText(productData.getTitle());        
		((TextView)this.findViewById(R.id.txtDetProductDesc)).setText(productData.getDescription());
		
		ImageView imgDetProduct = (ImageView)this.findViewById(R.id.imgDetProduct);
    	// The image URL is built from the category name, so all products in one category show the
    	// same image.
    	imageLoader.displayImage(ImageUrlBuilder.buildUrl(this, productData.getCategoryName()), imgDetProduct);
    	
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(ProductDetail.class.getSimpleName(), "Destroying helper.");
        // The helper is disposed only if billing was set up, and the field is then cleared.
        if (this.billingHelper != null) this.billingHelper.dispose();
        this.billingHelper = null;
    }
    
    /**
     * Opens the shared dialog fragment in coupon mode (messageType 23) without a message argument,
     * under the same DownloadMessageDialog tag that the other dialogs here use.
     */
    public void useCoupon(View v) {
        ProductDialogFragment dialog = new ProductDialogFragment(this);
        Bundle arguments = new Bundle();
        arguments.putInt("messageType", 23);
        dialog.setArguments(arguments);
        dialog.show(this.getSupportFragmentManager(), "DownloadMessageDialog");  
    }


}
