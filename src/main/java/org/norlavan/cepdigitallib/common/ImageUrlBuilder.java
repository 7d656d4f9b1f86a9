package org.norlavan.cepdigitallib.common;

import android.content.Context;

import org.norlavan.cepdigitallib.R;

/** Builds the address of a jacket image on the library service from its name. */
public class ImageUrlBuilder {

	public static String buildUrl(Context context, String imageName) {
		return context.getString(R.string.jacket_image_base) + imageName;
	}
}
