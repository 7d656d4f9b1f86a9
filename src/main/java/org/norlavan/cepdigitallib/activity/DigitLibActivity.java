/*
 * Base activity that gives subclasses a shared options menu inflated from digit_lib_menu. Account
 * opens MyAccount, exit finishes only the current activity, and share is consumed without doing
 * anything; other items fall through to the framework.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.norlavan.cepdigitallib.R;

public class DigitLibActivity extends FragmentActivity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.digit_lib_menu, menu);
	    
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.account:
			startActivity(new Intent(this, MyAccount.class));
			break;
		case R.id.share:
			break;
		case R.id.exit:
			finish();
			break;
		default:
			// Only unknown ids reach the framework; every case above reports the item as handled.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
