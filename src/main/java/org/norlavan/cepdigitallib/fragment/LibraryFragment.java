/*
 * Lists the stored user contents with the newest purchase first, and opens a clicked one in the
 * detail screen.
 */
package org.norlavan.cepdigitallib.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.norlavan.cepdigitallib.activity.LibraryItemDetail;
import org.norlavan.cepdigitallib.data.AppUris;

/** Lists the account's contents stored in the local usercontent table. */
public class LibraryFragment extends LocalListFragment {

	public LibraryFragment() {
		super(AppUris.USER_CONTENT_URI, "product_title", "product_description", "date_purchased desc");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), LibraryItemDetail.class);
		// id is the row's _id. It is sent as a string, together with the table address, so the
		// detail screen can query that one row.
		intent.putExtra("contentId", String.valueOf(id));
		intent.putExtra("providerUri", AppUris.USER_CONTENT_URI.toString());
		startActivity(intent);
	}
}
