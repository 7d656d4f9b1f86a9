/*
 * Exposes the app's SQLite database through a content provider with four URI routes: the whole
 * product-title table, one product by title, the whole user-content table, and one user-content
 * row by numeric id. Each operation matches the URI to a route code, picks the table, and works on
 * the database opened by the helper built in onCreate. Inserts use replace, so a row with an
 * existing _id is overwritten. Successful inserts and deletes notify observers of the URI, and
 * query cursors register for those notifications.
 */
package org.norlavan.cepdigitallib.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class AppDbProvider extends ContentProvider{
	/**
	 * Codes 3 and 7 are whole tables; 4 matches producttitle/ followed by any text, and 8 matches
	 * usercontent/ followed only by digits, so usercontent/abc matches nothing.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private ProductDatabaseHelper dbHelper;

	static{
		//Routing for producttitle
		URI_MATCHER.addURI("org.norlavan.cepdigitallib", 
				"producttitle", 3);
		URI_MATCHER.addURI("org.norlavan.cepdigitallib", 
				"producttitle" + "/*", 4);
		//Routing for user contents
		URI_MATCHER.addURI("org.norlavan.cepdigitallib", 
				"usercontent", 7);
		URI_MATCHER.addURI("org.norlavan.cepdigitallib", 
				"usercontent" + "/#", 8);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletionCount = 0;
		
		// Only the whole user-content route deletes; any other URI returns 0 and sends no change
		// notification.
		switch(URI_MATCHER.match(uri)){
		case 7:
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			deletionCount = database.delete("usercontent", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		}
		
		return deletionCount;
	}

	@Override
	public String getType(Uri uri) {
		
		// An unmatched URI returns null.
		String mimeType = null;
		
		switch(URI_MATCHER.match(uri)){
		case 3:
			mimeType = "vnd.android.cursor.dir/vnd.org.lwnm.digitallib.producttitle";
			break;
		case 4:
			mimeType = "vnd.android.cursor.item/vnd.org.lwnm.digitallib.producttitle";
			break;
		case 7:
			mimeType = "vnd.android.cursor.dir/vnd.org.lwnm.digitalib.usercontent";
			break;
		case 8:
			mimeType = "vnd.android.cursor.item/vnd.org.lwnm.digitallib.usercontent";
		}
		
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		
		SQLiteDatabase database = null;
		Uri rowUri = null;
		
		switch(URI_MATCHER.match(uri)){
		case 3:{
			try{
			database = dbHelper.getWritableDatabase();
			// replace returns -1 on failure; on success the row URI ends with the inserted title,
			// so a title of Foo gives producttitle/Foo, which query route 4 reads back.
			if (database.replace("digitalproduct", null, values) != -1)
				rowUri = uri.buildUpon().appendPath(values.getAsString("title")).build();
			}catch(SQLiteException e){
				e.printStackTrace();
			}
		}break;
		case 7:{
			try{
				database = dbHelper.getWritableDatabase();
				long rowId = database.replace("usercontent", null, values);
				if (rowId != -1) rowUri = ContentUris.withAppendedId(uri, rowId);
			}catch(SQLiteException sqle){
				sqle.printStackTrace();
			}
		}break;
		}
		
		// Routes other than 3 and 7, or an insert that failed or threw, leave rowUri null, so
		// nothing is notified and null is returned.
		if (rowUri != null) getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened on the first getReadableDatabase or
		// getWritableDatabase call.
		dbHelper = new ProductDatabaseHelper(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		int uriCode = URI_MATCHER.match(uri);
		SQLiteQueryBuilder queryBuilder;
		Log.d("CepAppDbProvider", "This is the uri: " + uri);
		
		queryBuilder = new SQLiteQueryBuilder();
		Cursor returnCursor = null;
		
		switch(uriCode){
		case 3:
			queryBuilder.setTables("digitalproduct");
			break;
		case 4:
			queryBuilder.setTables("digitalproduct");
			// The escaped last segment is quoted, and the builder joins this clause with the
			// caller's selection by AND, so producttitle/Foo returns rows titled 'Foo' that also
			// meet the selection.
			queryBuilder.appendWhere("title = ");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case 7:
			queryBuilder.setTables("usercontent");
			break;
		case 8:
			queryBuilder.setTables("usercontent");
			queryBuilder.appendWhere("_id" + " = ");
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknowm URI");
		}
		
		
		returnCursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// Registering the URI lets this cursor's observers hear the notifyChange calls made by
		// insert and delete.
		returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return returnCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
