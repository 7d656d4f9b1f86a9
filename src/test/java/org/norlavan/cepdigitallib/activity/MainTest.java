/*
 * Robolectric tests of the main screen. They cover its three tabs and their lists, the New
 * Releases rows and what each product opens, and the chosen tab and reloading across recreation.
 * They also cover the offline banner, the catalogue service filling More Titles, the Library tab
 * opening a stored item, and the account menu with log-out and exit. Lists fill in the background,
 * so tests wait for the adapter's row count before clicking.
 */
package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.NetworkStatus;
import org.norlavan.cepdigitallib.data.AppUris;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import org.norlavan.cepdigitallib.fragment.LibraryFragment;
import org.norlavan.cepdigitallib.products.ProductListFragment;
import org.norlavan.cepdigitallib.service.ProductTitle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The fragment currently shown in the tab content area; it changes as tabs are switched.
	 */
	private static Fragment shown(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static TabHost tabs(Main main) {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/** Waits for the shown list to hold this many rows, and clicks one; gives the product it opens. */
	private static ProductDataBundle open(Main main, int rows, int position) {
		ListFragment list = (ListFragment) shown(main);
		Host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
		shadowOf(list.getListView()).performItemClick(position);
		// The clicked row must open ProductDetail, and the product is read back from the
		// parcelable extra under the bundle's class-name key.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		return detail.getParcelableExtra("org.norlavan.cepdigitallib.data.ProductDataBundle");
	}

	@Test
	public void opensWithThreeTabsAndNewReleasesListed() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		String[] names = {"New Releases", "More Titles", "Library"};
		for (String name : names) {
			// Each tab's tag is its title plus "Tab", so the More Titles tag keeps its space. Each
			// indicator view shows the title.
			View indicator = shadowOf(shadowOf(tabs(main)).getSpecByTag(name + "Tab")).getIndicatorAsView();
			assertEquals(name, ((TextView) indicator.findViewById(R.id.tabTitle)).getText());
		}
		assertTrue(shown(main) instanceof ProductListFragment);
		// Row 1 is opened first. Rows 0 and 3 are then built directly from the adapter to check
		// how the price, format and new-marker views are set for each row.
		ProductDataBundle product = open(main, 5, 1);
		ListView list = ((ListFragment) shown(main)).getListView();
		View pricedAudio = list.getAdapter().getView(0, null, list);
		// Row 0 is a paid audio product: the audio price shows with its dollar sign, the video
		// price is hidden and the new marker is visible.
		assertEquals("$4.99", ((TextView) pricedAudio.findViewById(R.id.txtAudioProductPrice)).getText());
		assertEquals(View.VISIBLE, pricedAudio.findViewById(R.id.imgAudioFormat).getVisibility());
		assertEquals(View.GONE, pricedAudio.findViewById(R.id.layoutVideoPrice).getVisibility());
		assertEquals(View.VISIBLE, pricedAudio.findViewById(R.id.imgProductNew).getVisibility());
		View freeVideo = list.getAdapter().getView(3, null, list);
		// Row 3 is a free video product: its price reads Free, the audio price is hidden and no
		// new marker shows.
		assertEquals("Free", ((TextView) freeVideo.findViewById(R.id.txtVideoProductPrice)).getText());
		assertEquals("msg-v-104", ((TextView) freeVideo.findViewById(R.id.txtProductSku)).getText());
		assertEquals(View.VISIBLE, freeVideo.findViewById(R.id.imgVideoFormat).getVisibility());
		assertEquals(View.GONE, freeVideo.findViewById(R.id.layoutAudioPrice).getVisibility());
		assertEquals(View.GONE, freeVideo.findViewById(R.id.imgProductNew).getVisibility());
		assertEquals("The Open Door", product.getTitle());
		// The opened product's category name holds an image file name here.
		assertEquals("open_door.png", product.getCategoryName());
	}

	@Test
	public void chosenTabSurvivesRecreation() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Switching to the Library tab before recreation checks that the tab is restored and its
		// fragment is shown again.
		tabs(controller.get()).setCurrentTabByTag("LibraryTab");
		controller.recreate();

		assertEquals("LibraryTab", tabs(controller.get()).getCurrentTabTag());
		assertTrue(shown(controller.get()) instanceof LibraryFragment);
	}

	@Test
	public void newReleasesRecreatedMidLoadLoadAgain() {
		List<Runnable> loads = new ArrayList<>();
		// The list loads are queued instead of run, for both the first screen and the recreated
		// one. Running them only after recreation checks that the new screen still gets its five
		// rows.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		controller.recreate();
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(Runnable::run);

		// Two queued loads: one for each screen instance.
		assertEquals(2, loads.size());
		open(controller.get(), 5, 0);
	}

	@Test
	public void offlineBannerFollowsConnectivityAndNothingLoads() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the screen shows its banner, records offline status and loads no
		// list.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View banner = main.findViewById(R.id.networkInfo);

		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(NetworkStatus.isNetworkAvailable());
		assertNull(((ListFragment) shown(main)).getListAdapter());

		// A connectivity broadcast saying a connection exists must hide the banner and record the
		// network as available.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		Host.until(() -> banner.getVisibility() == View.GONE);
		assertTrue(NetworkStatus.isNetworkAvailable());
	}

	@Test
	public void productTitleServiceFillsMoreTitles() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main starts the catalogue service when it is created. The test runs that service by
		// hand, and starting it launches the background fetch that fills the local table.
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ProductTitle.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(ProductTitle.class, sync).create().startCommand(0, 1);

		tabs(main).setCurrentTabByTag("More TitlesTab");
		// More Titles sorts by datePublished descending, so position 4 is the oldest of the five
		// stored titles. Its price is stored without a currency sign.
		ProductDataBundle product = open(main, 5, 4);
		assertEquals("Faith at Work", product.getTitle());
		assertEquals("2.99", product.getPrice());
		assertEquals("audio", product.getFormat());
		assertEquals("faith_at_work.png", product.getCategoryName());
	}

	@Test
	public void libraryTabOpensAnItemByItsId() {
		ContentValues row = new ContentValues();
		row.put("_id", 42);
		row.put("product_sku", "msg-a-105");
		row.put("product_title", "Faith at Work");
		// The row is given _id 42 so the test can check that a click passes that id as the
		// contentId string.
		RuntimeEnvironment.getApplication().getContentResolver().insert(AppUris.USER_CONTENT_URI, row);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		tabs(main).setCurrentTabByTag("LibraryTab");

		ListFragment list = (ListFragment) shown(main);
		Host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		// Column 2 of the adapter's cursor holds product_title for this table.
		assertEquals("Faith at Work", ((Cursor) list.getListAdapter().getItem(0)).getString(2));
		shadowOf(list.getListView()).performItemClick(0);
		Intent item = shadowOf(main).getNextStartedActivity();
		assertEquals(LibraryItemDetail.class.getName(), item.getComponent().getClassName());
		assertEquals("42", item.getStringExtra("contentId"));
		assertEquals(AppUris.USER_CONTENT_URI.toString(), item.getStringExtra("providerUri"));
	}

	@Test
	public void menuOpensMyAccountWhoseLogOutClearsTheAccount() throws Exception {
		Host.prefs().edit().putString("account_email", "reader@library.example").commit();
		ContentValues row = new ContentValues();
		row.put("product_sku", "msg-a-105");
		row.put("product_title", "Faith at Work");
		// A stored content row lets the test check that log-out empties the table.
		RuntimeEnvironment.getApplication().getContentResolver().insert(AppUris.USER_CONTENT_URI, row);
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		shadowOf(main).clickMenuItem(R.id.account);
		MyAccount account = (MyAccount) Host.startNext();
		assertEquals("reader@library.example", ((TextView) account.findViewById(R.id.account_email)).getText());

		// Log-out clears the stored email, deletes every user content row, opens Login and
		// finishes the account screen.
		account.findViewById(R.id.logout_button).performClick();
		assertEquals("", Host.prefs().getString("account_email", ""));
		Cursor contents = account.getContentResolver().query(AppUris.USER_CONTENT_URI, null, null, null, null);
		assertEquals(0, contents.getCount());
		assertEquals(Login.class, Host.startNext().getClass());
		assertTrue(account.isFinishing());

		// main is still the original instance, so choosing exit from its menu must finish it.
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}
}
