package org.norlavan.cepdigitallib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.products.ProductListFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void opensWithThreeTabsAndNewReleasesShown() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);

		String[] names = {"New Releases", "More Titles", "Library"};
		for (String name : names) {
			TextView title = (TextView) shadowOf(shadowOf(tabs).getSpecByTag(name + "Tab")).getIndicatorAsView().findViewById(R.id.tabTitle);
			assertEquals(name, title.getText());
		}
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof ProductListFragment);
	}
}
