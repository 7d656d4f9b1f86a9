/*
 * Lists the stored product titles with the newest published first. A click opens the product
 * screen, with the clicked row's fields copied into a parcelable bundle.
 */
package org.norlavan.cepdigitallib.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.norlavan.cepdigitallib.activity.ProductDetail;
import org.norlavan.cepdigitallib.data.AppUris;
import org.norlavan.cepdigitallib.data.ProductDataBundle;

/** Lists the product titles stored in the local digitalproduct table. */
public class MoreTitlesFragment extends LocalListFragment {

	public MoreTitlesFragment() {
		super(AppUris.PRODUCT_TITLE_URI, "title", "description", "datePublished desc");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem moves the adapter's cursor to the clicked position and returns it. The loader
		// still owns that cursor, so it is only read here and not closed.
		Cursor row = (Cursor) adapter.getItem(position);
		ProductDataBundle product = new ProductDataBundle();
		product.setId(row.getLong(row.getColumnIndex("_id")));
		product.setSku(row.getString(row.getColumnIndex("sku")));
		product.setTitle(row.getString(row.getColumnIndex("title")));
		product.setDescription(row.getString(row.getColumnIndex("description")));
		product.setPrice(row.getString(row.getColumnIndex("price")));
		product.setFormat(row.getString(row.getColumnIndex("format")));
		product.setCategoryName(row.getString(row.getColumnIndex("categoryName")));

		Intent intent = new Intent(getActivity(), ProductDetail.class);
		// The extra's key is the bundle's class name, and MainTest reads the bundle back under the
		// same key.
		intent.putExtra("org.norlavan.cepdigitallib.data.ProductDataBundle", product);
		startActivity(intent);
	}
}
