/*
 * Builds the create statement for the usercontent table; only product_sku and product_title are
 * required, and _id takes the server's content id on insert.
 */
package org.norlavan.cepdigitallib.data;

import android.provider.BaseColumns;

public abstract class UserContentTable implements BaseColumns{
	
	public static String createSql(){
		return "create table " + "usercontent" + "( "
				+ _ID + " integer primary key, "
				+ "product_sku" + " text not null, "
				+ "product_title" + " text not null, "
				+ "product_description" + " text, "
				+ "jacket_url" + " text, "
				+ "product_format" + " text, "
				+ "date_purchased" + " text);";
	}
}
