/*
 * Drives the product detail screen under Robolectric: each test stores an account email in shared
 * preferences, opens ProductDetail with a product extra, clicks its buttons and checks the
 * dialogs, toasts, started activities and queued downloads that follow. IabHelper.setPaying
 * decides whether a purchase pays, and it is reset after every test. GRACE, OPEN_DOOR, product and
 * newEmail are package-visible so ProductDiscountTest can import them.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.billing.IabHelper;
import org.norlavan.cepdigitallib.data.AppUris;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/** A product of the stand-in service's catalogue, as the app's lists hand it on. */
	static ProductDataBundle product(long id, String sku, String title, String price, String format) {
		// categoryName gets the sku plus .png, e.g. msg-a-101.png for GRACE, and the description
		// is "About " plus the title.
		ProductDataBundle product = new ProductDataBundle();
		product.setId(id);
		product.setSku(sku);
		product.setTitle(title);
		product.setDescription("About " + title);
		product.setPrice(price);
		product.setFormat(format);
		product.setCategoryName(sku + ".png");
		return product;
	}

	static final ProductDataBundle GRACE = product(1, "msg-a-101", "Grace Abounding", "4.99", "audio");
	static final ProductDataBundle OPEN_DOOR = product(2, "msg-v-102", "The Open Door", "9.99", "video");

	static String newEmail() {
		return "buyer" + System.nanoTime() + "@library.example";
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The paying flag is a static field of IabHelper, so without this reset a test that turned
	 * paying on would make later tests' purchases pay.
	 */
	@After
	public void unpaid() {
		IabHelper.setPaying(false);
	}

	/**
	 * Each call to open replaces it; enterCoupon and the coupon test use it to recreate the
	 * activity and fetch the new instance.
	 */
	private ActivityController<ProductDetail> controller;

	/**
	 * An empty email opens the screen logged out. The preference is committed before the activity
	 * is built, so it is stored before setup runs onCreate.
	 */
	private ProductDetail open(ProductDataBundle product, String email) {
		Host.prefs().edit().putString("account_email", email).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetail.class)
				.putExtra("org.norlavan.cepdigitallib.data.ProductDataBundle", product);
		controller = Robolectric.buildActivity(ProductDetail.class, intent).setup();
		return controller.get();
	}

	/**
	 * With recreate true, the activity is recreated between the click and the typing. The dialog
	 * then used is the latest one shown, so the new instance must have shown the coupon dialog
	 * again.
	 */
	private void enterCoupon(ProductDetail detail, String code, boolean recreate) {
		detail.findViewById(R.id.btnUseCoupon).performClick();
		if (recreate) controller.recreate();
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.coupon_code) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.coupon_code)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so that the effects of the positive click, such as
		// the empty-code toast, exist when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonsFollowFormatAndPrice() {
		ProductDetail audio = open(GRACE, "");
		assertEquals("Grace Abounding", ((TextView) audio.findViewById(R.id.txtDetProductTitle)).getText());
		assertEquals("$4.99", ((TextView) audio.findViewById(R.id.txtDetAudioProductPrice)).getText());
		assertEquals("Buy $4.99 (Audio)", ((Button) audio.findViewById(R.id.btnBuyAudio)).getText());
		assertEquals(View.VISIBLE, audio.findViewById(R.id.btnUseCoupon).getVisibility());
		assertEquals(View.GONE, audio.findViewById(R.id.btnDownloadAudio).getVisibility());
		assertEquals(View.GONE, audio.findViewById(R.id.layoutDetVideoPrice).getVisibility());

		// A Free video shows the price word unchanged and a Download button in place of Buy, with
		// no coupon button.
		ProductDetail video = open(product(4, "msg-v-104", "Songs of Zion", "Free", "video"), "");
		assertEquals("Free", ((TextView) video.findViewById(R.id.txtDetVideoProductPrice)).getText());
		assertEquals("Download Video", ((Button) video.findViewById(R.id.btnDownloadVideo)).getText());
		assertEquals(View.VISIBLE, video.findViewById(R.id.btnDownloadVideo).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.btnBuyVideo).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.btnUseCoupon).getVisibility());
	}

	@Test
	public void notLoggedInBuyAsksToLogIn() {
		ProductDetail detail = open(GRACE, "");
		detail.findViewById(R.id.btnBuyAudio).performClick();
		Host.press("You will not be able to make a purchase unless you log into your account.", DialogInterface.BUTTON_POSITIVE);

		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void invalidCouponThenUnpaidBuyIsCancelled() {
		ProductDetail detail = open(GRACE, newEmail());
		enterCoupon(detail, "NOPE", false);
		Host.until(() -> "The coupon code is not valid for this message".equals(ShadowToast.getTextOfLatestToast()));

		// With paying still false, IabHelper answers the purchase with result -1005, and the
		// screen reports that as a cancelled purchase.
		detail.findViewById(R.id.btnBuyAudio).performClick();
		Host.dialog("Error: Your purchase has been cancelled.");
	}

	@Test
	public void couponCodeIsAskedForAndAValidOneOpensTheDiscountAfterRecreation() {
		ProductDetail detail = open(GRACE, newEmail());
		enterCoupon(detail, "", false);
		assertEquals("Enter coupon code to verify", ShadowToast.getTextOfLatestToast());

		// The service answers a valid code with the discount and the coupon id joined by a dash.
		// Here they are 20 and 7, and the screen passes them to ProductDiscount as coupondiscount
		// and couponid.
		enterCoupon(detail, "GRACE20", true);
		// The controller now holds the recreated activity, not the instance that open returned.
		detail = controller.get();
		Host.until(detail::isFinishing);
		Intent discount = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductDiscount.class.getName(), discount.getComponent().getClassName());
		assertEquals(20, discount.getIntExtra("coupondiscount", 0));
		assertEquals(7, discount.getIntExtra("couponid", 0));
	}

	@Test
	public void paidBuyIsQueuedAndAddedToTheLibraryThenKnownAsPurchased() {
		IabHelper.setPaying(true);
		ProductDetail detail = open(OPEN_DOOR, newEmail());
		detail.findViewById(R.id.btnBuyVideo).performClick();
		Host.dialog("Your product purchase has being successfully processed");

		ShadowDownloadManager.ShadowRequest download = Host.lastDownload();
		assertEquals("files.media-host.example", download.getUri().getHost());
		// A video is saved under /Movies, named by its title plus .mp4.
		assertTrue(download.getDestination().getPath().endsWith("/Movies/The Open Door.mp4"));
		// Exactly one row is expected: the product just bought under the fresh account.
		Host.until(() -> Host.rows(AppUris.USER_CONTENT_URI) == 1);

		detail.findViewById(R.id.btnBuyVideo).performClick();
		Host.dialog("Our records show that you have purchased this product before.");
	}

	@Test
	public void freeDownloadIsQueuedAndAddedToTheLibrary() {
		ProductDetail detail = open(product(3, "msg-a-103", "Morning Light", "Free", "audio"), newEmail());
		detail.findViewById(R.id.btnDownloadAudio).performClick();
		Host.dialog("The message is now being downloaded to your phone. Thank you.");

		assertTrue(Host.lastDownload().getDestination().getPath().endsWith("/Music/Morning Light.mp3"));
		Host.until(() -> Host.rows(AppUris.USER_CONTENT_URI) == 1);
	}

	@Test
	public void otherAnswersShowTheirMessages() {
		ProductDetail detail = open(GRACE, newEmail());
		// Set by hand because handleResponse is called here on a CouponVerifyTask that never ran.
		detail.progressDialog = new ProgressDialog(detail);
		new CouponVerifyTask(detail).handleResponse("Invalid Username or Password. Please try again.");
		Host.press("Invalid Username or Password. Please try again.", DialogInterface.BUTTON_NEUTRAL);

		new CouponVerifyTask(detail).handleResponse("The purchase could not be verified");
		Host.dialog("Your product purchase was not successful, please try again later!");
	}
}
