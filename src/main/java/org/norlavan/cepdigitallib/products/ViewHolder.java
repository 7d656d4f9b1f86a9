/*
 * Holds a product row's child views so ProductAdapter looks them up only once per inflated row.
 */
package org.norlavan.cepdigitallib.products;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	TextView titleView, descView, audioPriceView, videoPriceView, skuView;
	ImageView thumbnail, audioFormatView, videoFormatView, newBadge;
	LinearLayout audioPriceLayout, videoPriceLayout;
}
