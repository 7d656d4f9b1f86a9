/*
 * Shows one product at a coupon-discounted price and starts the purchase flow for it. onCreate
 * reads the product bundle, discount percentage and coupon id from the launching intent, and sets
 * up the in-app billing helper for paid products. It then fills the layout with the struck-through
 * original price, the discounted price, and a buy button for audio or video. The buy handlers
 * require a stored account email, then run a PaymentCheckTask against a server path while a
 * progress dialog shows. The billing callbacks and PaymentCheckTask are each constructed with this
 * activity, and the billing helper is released in onDestroy.
 */
package org.norlavan.cepdigitallib.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

import org.norlavan.cepdigitallib.CepDigitalLibApplication;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.billing.ConsumeFinishedListener;
import org.norlavan.cepdigitallib.common.billing.IabHelper;
import org.norlavan.cepdigitallib.common.billing.Payload;
import org.norlavan.cepdigitallib.common.billing.PayloadListener;
import org.norlavan.cepdigitallib.common.DownloadQueue;
import org.norlavan.cepdigitallib.common.DownloadRequest;
import org.norlavan.cepdigitallib.common.ImageUrlBuilder;
import org.norlavan.cepdigitallib.common.NetworkStatus;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductDiscount extends DigitLibActivity {
	/**
	 * Filled from the "productdetail" intent extra; onCreate dereferences it straight away, so the
	 * launching intent must carry it.
	 */
	ProductDataBundle productBundle;
	/**
	 * The product title, used as the base name of the downloaded .mp4 or .mp3 file.
	 */
	private String fileName;
	private SharedPreferences prefs;
	private ImageLoader imageLoader;
	private CepDigitalLibApplication app;
	/**
	 * Set by the buy handlers once their request has started; it is package-visible and is not
	 * dismissed inside this class.
	 */
	ProgressDialog progressDialog;
	/**
	 * Assigned only by the buy handlers from the stored preference, and used in the request paths
	 * built here.
	 */
	String accountEmail;	
	
	// The helper object
    IabHelper iabHelper;
    /**
     * Both listeners are created with the activity itself, so they exist before onCreate runs and
     * whether or not billing is set up.
     */
    PayloadListener payloadListener = new PayloadCallback(this);
    ConsumeFinishedListener purchaseListener = new PurchaseCallback(this);
    
    /**
     * Starts empty and becomes "GetPayLoad" only in requestPayload.
     */
    String requestType ="";
    /**
     * Read from the "couponid" extra; 0 when the extra is absent.
     */
    int couponId;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_discount);
		
		Intent intent = getIntent();
		productBundle = intent.getParcelableExtra("productdetail");
		// A missing extra gives 0, which skips the discount calculation and shows the full price
		// as the discounted one.
		int discountPercentage = intent.getIntExtra("coupondiscount", 0);
		couponId = intent.getIntExtra("couponid", 0);
		
		// This is the same preferences file where VerificationResult records the verification
		// status and clears account_email.
		prefs = getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		
		// In-app billing is only needed for products that are not free
		if(!productBundle.getPrice().equalsIgnoreCase("Free")) {
			
            // The helper is created only when the price text is not "Free" in any letter case, so
            // iabHelper stays null for free products.
            String base64EncodedPublicKey = NetworkStatus.getPublicKey();
            
	        Log.d("ProductDiscount", "Creating IABHelper");
	        iabHelper = new IabHelper(this, base64EncodedPublicKey);
	        
            // enable debug logging
            iabHelper.enableDebugLogging(true);
            
            // start the billing setup
            Log.d("ProductDiscount", "Starting setup");
            // Setup results are delivered to SetupCallback, which receives this activity.
            iabHelper.startSetup(new SetupCallback(this));
		}
		
		fileName = productBundle.getTitle();
		app  = (CepDigitalLibApplication) getApplication();
		imageLoader = app.getImageLoader();
		
		// At most two fraction digits with the default grouping and locale, e.g. 1234.567 formats
		// as 1,234.57 in a US-style locale.
		DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        
		TextView discountPercentageLabel = (TextView) findViewById(R.id.txtDiscountPercentage);
		discountPercentageLabel.setText(String.valueOf(discountPercentage) + "%");
		
		// Built from the raw price text, so a free product shows as "$Free".
		String priceString = "$" + productBundle.getPrice();
		double discount = 0.00;
		// Any price other than "Free" must parse as a double, or parseDouble throws a
		// NumberFormatException here.
		double price = productBundle.getPrice().equalsIgnoreCase("Free") ? 0 : Double.parseDouble(productBundle.getPrice());
		
		if (discountPercentage != 0) {
			// Example: price 10.00 with 25% gives 0.25 × 10 = 2.5 off, so the discounted price
			// reads $7.5, because no minimum fraction digits are set.
			discount = ((discountPercentage / 100.0) * (float) price);
		}
		
		final String discountPrice = "$" + decimalFormat.format(price - discount);
		
		TextView txtPrice = (TextView) findViewById(R.id.txtDiscProductPrice);
		txtPrice.setText(priceString);
		// OR-ing the flag keeps the view's existing paint flags while adding the strike-through.
		txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
        TextView txtDiscountPrice = (TextView) findViewById(R.id.txtDiscountProductPrice);
        txtDiscountPrice.setText(discountPrice);

        LinearLayout discountLayout = (LinearLayout) findViewById(R.id.layoutDiscPrice);
        discountLayout.setVisibility(View.VISIBLE);
        
        // Formats other than audio or video leave both buy buttons hidden.
        if ("audio".equalsIgnoreCase(productBundle.getFormat())) {
			ImageView imgAudio  = (ImageView) findViewById(R.id.imgDiscAudioFormat);
			imgAudio.setVisibility(View.VISIBLE);
	        Button btnBuyAudio = (Button) findViewById(R.id.btnBuyDiscAudio);
	        btnBuyAudio.setVisibility(View.VISIBLE);
	        btnBuyAudio.setText("Buy " + discountPrice + " (Audio)");
		} else if ("video".equalsIgnoreCase(productBundle.getFormat())) {
			ImageView imgVideo = (ImageView) findViewById(R.id.imgDiscVideoFormat);
			imgVideo.setVisibility(View.VISIBLE);
            Button btnBuyVideo = (Button) findViewById(R.id.btnBuyDiscVideo);
            btnBuyVideo.setVisibility(View.VISIBLE);
            btnBuyVideo.setText("Buy " + discountPrice + " (Video)");
		}
        
        TextView txtTitle = (TextView) findViewById(R.id.txtDiscProductTitle);
		txtTitle.setText(productBundle.getTitle());
		
        TextView txtDescription = (TextView) findViewById(R.id.txtDiscProductDesc);
        txtDescription.setText(productBundle.getDescription());
        
		ImageView imgProduct = (ImageView) findViewById(R.id.imgDiscProduct);
		// The image URL is derived from the product's category name, so every product in a
		// category shows the same picture.
		String imageUrl = ImageUrlBuilder.buildUrl(this, productBundle.getCategoryName());
		imageLoader.displayImage(imageUrl, imgProduct);
	}

	/**
	 * super is not called, so this screen shows the product_discount menu instead of
	 * digit_lib_menu, while item clicks still go through the inherited onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_discount, menu);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	final void downloadMedia(String mediaFormat, String url) {
		// Downloads need mounted external storage; otherwise a type 0 message dialog explains why
		// and nothing is queued.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			MessageDialog messageDialog = new MessageDialog(ProductDiscount.this);
			Bundle data = new Bundle();
			
			data.putString("message", "The message file cannot be downloaded at this time, because your media card is unavailable!");
			data.putInt("messageType", 0);
			messageDialog.setArguments(data);
			
			messageDialog.show(getSupportFragmentManager(), "DownloadMessageDialog");
			
			return;
		}
		
		// Substring matching picks the branch, and "v" is tested first, so a format containing
		// both letters is saved as video; a format containing neither downloads nothing.
		if (mediaFormat.contains("v")) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
			
			// mkdirs is true when it creates the folder and isDirectory when the folder already
			// exists; if neither holds, nothing is queued and no message is shown.
			if (path.mkdirs() || path.isDirectory()) {
				// Below API 11 the request goes through DownloadQueue, and from API 11 on through
				// the platform DownloadManager.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					DownloadQueue download = new DownloadQueue(getContentResolver(), "org.norlavan.cepdigitallib");
	    			Uri downloadUri = Uri.parse(url);
			        DownloadRequest request = new DownloadRequest(downloadUri);
		            request.setDestination(Environment.DIRECTORY_MOVIES, this.fileName + ".mp4");
			        download.enqueue(request);
				} else {
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, this.fileName + ".mp4");
					
					// The query cursor is closed at once, so the status of the queued download is
					// never read here.
					long reference = downloadManager.enqueue(request);			
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(reference);
					downloadManager.query(query).close();
				}
			}
		} else if (mediaFormat.contains("a")) {
			// Same flow as the video branch, but saved to the public music folder as an .mp3.
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			
			if (path.mkdirs() || path.isDirectory()) {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					DownloadQueue download = new DownloadQueue(getContentResolver(), "org.norlavan.cepdigitallib");
	    			Uri downloadUri = Uri.parse(url);
			        DownloadRequest request = new DownloadRequest(downloadUri);
		            request.setDestination(Environment.DIRECTORY_MUSIC, this.fileName + ".mp3");
			        download.enqueue(request);
				} else {
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, this.fileName + ".mp3");
					
					long reference = downloadManager.enqueue(request);			
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(reference);
					downloadManager.query(query).close();
				}
			}
		}
	}
	
	final void requestPayload() {
		PaymentCheckTask task = new PaymentCheckTask(this);
		requestType = "GetPayLoad";
    	
		String destination = "/ceppayload/" + accountEmail + "/" + productBundle.getSku();
        task.execute(destination);
	}
	
	/** Logs the developer payload of a purchase and accepts it. */
    boolean handlePayload(Payload payload) {
        Log.d("ProductDiscount", "This is the payload: " + payload.getDeveloperPayload());
        return true;
    }
    
    /**
     * Routes through showAlert with an "Error: " prefix.
     */
    void showError(String errorMessage) {
    	showAlert("Error: " + errorMessage);
    }
    
    /**
     * Layout click handler for the discounted audio buy button.
     */
    public void buyDiscAudioProductItem(View view) {
    	// An empty default means no logged-in account, which triggers the log-in prompt below.
    	accountEmail = prefs.getString("account_email", "");
    	
    	if (accountEmail.isEmpty()) {
    		MessageDialog messageDialog = new MessageDialog(this);
			Bundle data = new Bundle();
    		
    		data.putString("message", "You will not be able to make a purchase unless you log into your account." +
					" Do you want to log in now?");
			// Type 10 is used for the log-in prompt, while this class uses type 0 for plain
			// notices.
			data.putInt("messageType", 10);
			messageDialog.setArguments(data);
			
			messageDialog.show(getSupportFragmentManager(), "DownloadMessageDialog");
			
    		return;
    	}
    	
    	PaymentCheckTask task = new PaymentCheckTask(this);
		// The audio check uses /checkPurchasedProduct/, while the video handler uses
		// /checkCepPurchasedProduct/, each followed by the email and the SKU.
		String destination = "/checkPurchasedProduct/" + accountEmail + "/" + productBundle.getSku();
		task.execute(destination);
    	// The dialog is shown after the task has started and is kept in the field.
    	progressDialog = ProgressDialog
				.show(
						this,
						getString(R.string.app_name),
						"Please wait...", true);
    	
    }
    
    /**
     * Video counterpart of the audio handler: same login check and progress dialog, but a
     * different server path.
     */
    public void buyDiscVideoProductItem(View view) {
    	accountEmail = prefs.getString("account_email", "");
    	
    	if (accountEmail.isEmpty()) {
    		MessageDialog messageDialog = new MessageDialog(this);
			Bundle data = new Bundle();
    		
    		data.putString("message", "You will not be able to make a purchase unless you log into your account." +
					" Do you want to log in now?");
			data.putInt("messageType", 10);
			messageDialog.setArguments(data);
			
			messageDialog.show(getSupportFragmentManager(), "DownloadMessageDialog");
			
    		return;
    	}
    	
    	PaymentCheckTask task = new PaymentCheckTask(this);
		String destination = "/checkCepPurchasedProduct/" + accountEmail + "/" + productBundle.getSku();
		task.execute(destination);
    	progressDialog = ProgressDialog
				.show(
						this,
						getString(R.string.app_name),
						"Please wait...", true);
    }

    
    
    /**
     * A null listener on the OK button means pressing it only dismisses the alert.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d("ProductDiscount", "Showing alert dialog: " + message);
        bld.create().show();
    }
	
	/**
	 * When the billing helper consumes the result, nothing else happens; otherwise the framework
	 * gets it and a purchase-processed message dialog is shown.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        data.getExtras();
        
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            
            MessageDialog messageDialog = new MessageDialog(this);
			Bundle messageData = new Bundle();
            messageData.putString("message", "Your product purchase has been successfully processed, and is now been downloaded to your phone");
			messageData.putInt("messageType", 0);
			messageDialog.setArguments(messageData);
			
			messageDialog.show(getSupportFragmentManager(), "DownloadMessageDialog");
			
        }
    }
	
	// Dispose of the billing helper
    @Override
    public void onDestroy() {
        // The helper is released after the superclass teardown.
        super.onDestroy();
        
        Log.d("ProductDiscount", "Destroying helper.");
        // The helper is null for free products, so it is only disposed of when it was created.
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        // Cleared so that no later callback can reach a disposed helper.
        iabHelper = null;
    }

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
