/*
 * Checks the discounted purchase screen that a valid coupon leads to. Each test stores an account
 * email and opens ProductDiscount with the product, the discount percentage and the coupon id as
 * extras. It then checks the prices and buttons, and the dialogs and downloads that a buy leads
 * to. It reuses GRACE, OPEN_DOOR and newEmail from ProductDetailTest and, like that class, resets
 * IabHelper's static paying flag after every test.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.norlavan.cepdigitallib.activity.ProductDetailTest.GRACE;
import static org.norlavan.cepdigitallib.activity.ProductDetailTest.OPEN_DOOR;
import static org.norlavan.cepdigitallib.activity.ProductDetailTest.newEmail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.billing.IabHelper;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDiscountTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void unpaid() {
		IabHelper.setPaying(false);
	}

	/**
	 * Each call to open replaces it; the not-logged-in test recreates the activity through it.
	 */
	private ActivityController<ProductDiscount> controller;

	/**
	 * The extras use the keys ProductDetail sends after a valid coupon, coupondiscount and
	 * couponid, with the product under productdetail. An empty email opens the screen logged out.
	 */
	private ProductDiscount open(ProductDataBundle product, int discount, int couponId, String email) {
		Host.prefs().edit().putString("account_email", email).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDiscount.class)
				.putExtra("productdetail", product).putExtra("coupondiscount", discount).putExtra("couponid", couponId);
		controller = Robolectric.buildActivity(ProductDiscount.class, intent).setup();
		return controller.get();
	}

	private static String text(ProductDiscount discount, int id) {
		return ((TextView) discount.findViewById(id)).getText().toString();
	}

	@Test
	public void pricesShowTheDiscount() {
		// Worked example: 4.99 with 20 percent off is 3.992, shown as "$3.99". The original
		// "$4.99" keeps the strike-through paint flag, and only the audio buy button is shown.
		ProductDiscount audio = open(GRACE, 20, 7, "");
		assertEquals("$4.99", text(audio, R.id.txtDiscProductPrice));
		assertTrue((((TextView) audio.findViewById(R.id.txtDiscProductPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("$3.99", text(audio, R.id.txtDiscountProductPrice));
		assertEquals("20%", text(audio, R.id.txtDiscountPercentage));
		assertEquals("Buy $3.99 (Audio)", ((Button) audio.findViewById(R.id.btnBuyDiscAudio)).getText());
		assertEquals(View.GONE, audio.findViewById(R.id.btnBuyDiscVideo).getVisibility());

		ProductDiscount video = open(OPEN_DOOR, 0, 0, "");
		assertEquals("$9.99", text(video, R.id.txtDiscountProductPrice));
		assertEquals("Buy $9.99 (Video)", ((Button) video.findViewById(R.id.btnBuyDiscVideo)).getText());
		assertEquals(View.GONE, video.findViewById(R.id.btnBuyDiscAudio).getVisibility());

		// A Free product with a 20 percent coupon shows "$0" as its discounted price.
		ProductDiscount free = open(ProductDetailTest.product(3, "msg-a-103", "Morning Light", "Free", "audio"), 20, 7, "");
		assertEquals("$0", text(free, R.id.txtDiscountProductPrice));
	}

	@Test
	public void notLoggedInBuyOffersMyAccountAfterRecreationToo() {
		// The warning is checked, then the activity is recreated and the same warning is answered
		// on the new instance, so the dialog has to come back after recreation. Its positive
		// button here starts MyAccount, where ProductDetail's starts Login.
		ProductDiscount discount = open(GRACE, 20, 7, "");
		discount.findViewById(R.id.btnBuyDiscAudio).performClick();
		Host.dialog("You will not be able to make a purchase unless you log into your account.");
		discount = controller.recreate().get();
		Host.press("You will not be able to make a purchase unless you log into your account.", DialogInterface.BUTTON_POSITIVE);

		assertEquals(MyAccount.class.getName(), shadowOf(discount).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidBuyIsCancelled() {
		// A 50 percent coupon with id 8 on the video, with paying off: billing answers -1005, and
		// the screen reports the purchase as cancelled.
		ProductDiscount discount = open(OPEN_DOOR, 50, 8, newEmail());
		discount.findViewById(R.id.btnBuyDiscVideo).performClick();
		Host.dialog("Error: Your purchase has been cancelled.");
	}

	@Test
	public void paidBuyIsRecordedAndQueuedThenKnownAsPurchased() {
		IabHelper.setPaying(true);
		ProductDiscount discount = open(GRACE, 20, 7, newEmail());
		discount.findViewById(R.id.btnBuyDiscAudio).performClick();
		Host.dialog("Your product purchase has been successfully processed");

		assertEquals("files.media-host.example", Host.lastDownload().getUri().getHost());
		assertTrue(Host.lastDownload().getDestination().getPath().endsWith("/Music/Grace Abounding.mp3"));

		discount.findViewById(R.id.btnBuyDiscAudio).performClick();
		Host.dialog("Our records show that you have purchased this product before.");
	}

	@Test
	public void otherAnswersShowTheirMessages() {
		ProductDiscount discount = open(GRACE, 20, 7, newEmail());
		// Set by hand because handleResponse is called here on a PaymentCheckTask that never ran.
		discount.progressDialog = new ProgressDialog(discount);
		new PaymentCheckTask(discount).handleResponse("Invalid Username or Password. Please try again.");
		Host.press("Invalid Username or Password. Please try again.", DialogInterface.BUTTON_NEUTRAL);

		new PaymentCheckTask(discount).handleResponse("The coupon purchase could not be recorded");
		Host.dialog("Your product purchase was not successful, please try again later!");
	}
}
