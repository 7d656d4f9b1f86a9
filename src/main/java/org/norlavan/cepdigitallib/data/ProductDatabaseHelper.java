/*
 * Opens the cepproductlibstorage database at schema version 2 and creates both tables on first
 * open.
 */
package org.norlavan.cepdigitallib.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProductDatabaseHelper extends SQLiteOpenHelper{

	public ProductDatabaseHelper(Context context) {
		super(context, "cepproductlibstorage", null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// A SQLException is only printed, so if the first statement fails, the second never runs.
		try{
		db.execSQL(DigitalProductTable.createSql());
		db.execSQL(UserContentTable.createSql());
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 is handled: both tables are dropped and rebuilt, which discards
		// all stored rows; other versions change nothing.
		switch(oldVersion){
		case 1:{
			db.execSQL("DROP TABLE IF EXISTS " + "usercontent");
			db.execSQL("DROP TABLE IF EXISTS " + "digitalproduct");
			db.execSQL(UserContentTable.createSql());
			db.execSQL(DigitalProductTable.createSql());
		}
		}
	}

}
