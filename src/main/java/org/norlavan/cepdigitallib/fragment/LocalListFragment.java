/*
 * Base for lists backed by the app's content provider. A subclass names a table address, two
 * columns and a sort order. Once the activity exists, a two-line cursor adapter is attached and
 * loader 0 queries the whole table, swapping in each new cursor. Subclasses read adapter in their
 * click handlers.
 */
package org.norlavan.cepdigitallib.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

/** Lists a table of the local store by two of its columns, kept up to date through a CursorLoader. */
abstract class LocalListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private final Uri address;
	private final String[] columns;
	private final String sortOrder;
	SimpleCursorAdapter adapter;

	LocalListFragment(Uri address, String titleColumn, String descriptionColumn, String sortOrder) {
		this.address = address;
		this.columns = new String[] {titleColumn, descriptionColumn};
		this.sortOrder = sortOrder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				columns, new int[] {android.R.id.text1, android.R.id.text2}, 0);
		setListAdapter(adapter);
		// The adapter must exist before initLoader is called, because a result the loader already
		// holds can reach onLoadFinished at once.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), address, null, null, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader closes its cursor after a reset, so the adapter has to let go of it here.
		adapter.swapCursor(null);
	}
}
