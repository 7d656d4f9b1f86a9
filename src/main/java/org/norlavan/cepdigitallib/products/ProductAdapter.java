/*
 * Binds one product per list row. ArrayAdapter gets an Integer array that only fixes the row
 * count, while each row's content comes from the products list at the same position, so both must
 * have the same length. getView reuses a recycled row and its cached ViewHolder, hides every
 * optional view, then shows only the price, format icon and badge that fit the product. Thumbnails
 * load through the owning fragment's image loader.
 */
package org.norlavan.cepdigitallib.products;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.data.ProductDataBundle;
import org.norlavan.cepdigitallib.common.ImageUrlBuilder;

class ProductAdapter extends ArrayAdapter<Integer> {
	final ProductListFragment fragment;
	private final ArrayList<ProductDataBundle> products;

	ProductAdapter(ProductListFragment fragment, Context context,
				int resource, Integer[] objects, ArrayList<ProductDataBundle> products) {
		// Only the length of objects matters: showProducts passes an array of nulls sized to the
		// product list, so getCount matches products.size().
		super(context, resource, objects);
		this.fragment = fragment;
		this.products = products;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ProductDataBundle product = products.get(position);

		if (row == null) {
			row = fragment.getActivity().getLayoutInflater().inflate(R.layout.product_item, null, false);

			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView)row.findViewById(R.id.txtProductTitle);
			holder.descView = (TextView)row.findViewById(R.id.txtProductDesc);
			holder.audioPriceView = (TextView)row.findViewById(R.id.txtAudioProductPrice);
			holder.videoPriceView = (TextView)row.findViewById(R.id.txtVideoProductPrice);
			holder.thumbnail = (ImageView)row.findViewById(R.id.imgProduct);
			holder.skuView = (TextView)row.findViewById(R.id.txtProductSku);
			holder.audioFormatView = (ImageView)row.findViewById(R.id.imgAudioFormat);
			holder.videoFormatView = (ImageView)row.findViewById(R.id.imgVideoFormat);
			holder.newBadge = (ImageView)row.findViewById(R.id.imgProductNew);
			holder.audioPriceLayout = (LinearLayout)row.findViewById(R.id.layoutAudioPrice);
			holder.videoPriceLayout = (LinearLayout)row.findViewById(R.id.layoutVideoPrice);

			// The holder stays on the row's tag, so recycled rows skip the findViewById lookups.
			row.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)row.getTag();

		// Recycled rows keep the visibility they had for an earlier product. Without this reset, a
		// row that showed a video price would still show it for an audio product.
		holder.audioPriceLayout.setVisibility(View.GONE);
		holder.audioFormatView.setVisibility(View.GONE);
		holder.videoPriceLayout.setVisibility(View.GONE);
		holder.videoFormatView.setVisibility(View.GONE);
		holder.newBadge.setVisibility(View.GONE);

		if (product.isFlagged()) {
			holder.newBadge.setVisibility(View.VISIBLE);
		}

		if (product.getFormat().equals("audio")) {
			// A price containing "Free" is shown as is, and any other gets a dollar sign: "4.99"
			// becomes "$4.99".
			if (product.getPrice().contains("Free")) {
				holder.audioPriceView.setText(product.getPrice());
			} else {
				holder.audioPriceView.setText("$" +product.getPrice());
			}

			holder.audioPriceLayout.setVisibility(View.VISIBLE);
			holder.audioFormatView.setVisibility(View.VISIBLE);
		}

		if (product.getFormat().equals("video")) {
			if (product.getPrice().contains("Free")) {
				holder.videoPriceView.setText(product.getPrice());
			} else {
				holder.videoPriceView.setText("$" +product.getPrice());
			}
			holder.videoPriceLayout.setVisibility(View.VISIBLE);
			holder.videoFormatView.setVisibility(View.VISIBLE);
		}

		holder.skuView.setText(product.getSku());
		holder.titleView.setText(product.getTitle());
		holder.descView.setText(product.getDescription());

		// The category name holds the jacket URL (ProductLoadTask stores jacketUrl there), which
		// is why it feeds the thumbnail.
		String imageUrl = ImageUrlBuilder.buildUrl(fragment.getActivity(), product.getCategoryName());
		fragment.imageLoader.displayImage(imageUrl, holder.thumbnail);

		return row;
	}

}
