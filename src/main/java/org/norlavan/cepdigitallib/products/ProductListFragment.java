/*
 * Lists new products fetched by ProductLoadTask, shows them through ProductAdapter and opens
 * ProductDetail on a tap. The fetched list is saved in instance state under "fetchedData", so a
 * recreated fragment shows it again without a new request. productList and imageLoader are
 * package-visible because the task writes the list and the adapter uses the loader.
 */
package org.norlavan.cepdigitallib.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.norlavan.cepdigitallib.CepDigitalLibApplication;
import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.activity.ProductDetail;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import org.norlavan.cepdigitallib.common.NetworkStatus;

public class ProductListFragment extends ListFragment {
	private ProgressDialog progressDialog;
	private CepDigitalLibApplication app;
	ImageLoader imageLoader;
	ArrayList<ProductDataBundle> productList;

	/**
	 * The dialog can be cancelled by the user; otherwise it stays until showProducts cancels it
	 * after a successful load.
	 */
	private void loadProducts() {
		progressDialog = ProgressDialog.show(getActivity(), getActivity().getResources().getText(R.string.app_name),
											"Loading new products...");
		progressDialog.setCancelable(true);
		
		new ProductLoadTask(this).execute();
	}

	void showProducts(ArrayList<ProductDataBundle> list) {
		Integer[] ids = new Integer[list.size()];
		// ProductAdapter overrides getView and never inflates the resource id given here.
		ProductAdapter adapter = new ProductAdapter(this, getActivity(), R.id.txtProductSku, ids, list);
		setListAdapter(adapter);

		// Restoring from saved state calls this with no dialog showing, hence the null check.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application is stored here because onViewCreated, which runs after this, needs its
		// image loader.
		app = (CepDigitalLibApplication)getActivity().getApplication();

		return inflater.inflate(R.layout.messages_fragment, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageLoader = app.getImageLoader();

		// A restored list takes priority. A network fetch starts only when the network is up, no
		// load dialog is showing, and no list is held yet.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("fetchedData") != null) {
			productList = savedInstanceState.getParcelableArrayList("fetchedData");
			showProducts(productList);
		} else if (NetworkStatus.isNetworkAvailable() && progressDialog == null && productList == null) {
			loadProducts();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes productList, the same list the adapter was built from.
		ProductDataBundle product = productList.get(position);

		Intent intent = new Intent(getActivity(), ProductDetail.class);
		intent.putExtra("org.norlavan.cepdigitallib.data.ProductDataBundle", product);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// productList is still null before the first successful load; the restore check in
		// onViewCreated handles a null entry.
		outState.putParcelableArrayList("fetchedData", productList);
	}
}
