/*
 * Builds the create statement for the digitalproduct table, whose _id column comes from
 * BaseColumns.
 */
package org.norlavan.cepdigitallib.data;

import android.provider.BaseColumns;

public abstract class DigitalProductTable implements BaseColumns{
	
	public static String createSql(){
		// When an insert leaves datePublished out, SQLite fills in the current time as Unix
		// seconds; price is stored as text.
		return "create table " + "digitalproduct" + "( "
				+ _ID + " integer primary key, "
				+ "categoryName" + " text not null, "
				+ "sku" + " text not null, "
				+ "title" + " text not null, "
				+ "description" + " text not null, "
				+ "price" + " text not null, "
				+ "jacketUrl" + " text, "
				+ "datePublished" + " Integer not null default (strftime('%s', 'now')), "
				+ "recentStatus" + " Integer, "
				+ "format" + " text not null);";
	}
}
