/*
 * Base content URIs that the provider matches to its whole product-title and whole user-content
 * routes.
 */
package org.norlavan.cepdigitallib.data;

import android.net.Uri;

public class AppUris{
	public final static Uri PRODUCT_TITLE_URI = Uri.parse("content://org.norlavan.cepdigitallib/" 
			+ "producttitle");
	public final static Uri USER_CONTENT_URI = Uri.parse("content://org.norlavan.cepdigitallib/" 
			+ "usercontent");
}
