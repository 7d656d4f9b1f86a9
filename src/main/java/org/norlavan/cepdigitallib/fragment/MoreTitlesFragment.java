package org.norlavan.cepdigitallib.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import org.norlavan.cepdigitallib.activity.ProductDetail;
import org.norlavan.cepdigitallib.data.AppUris;
import org.norlavan.cepdigitallib.data.ProductDataBundle;

/** Lists the product titles stored in the local digitalproduct table. */
public class MoreTitlesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] {"title", "description"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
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
		intent.putExtra("org.norlavan.cepdigitallib.data.ProductDataBundle", product);
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), AppUris.PRODUCT_TITLE_URI, null, null, null, "datePublished desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
