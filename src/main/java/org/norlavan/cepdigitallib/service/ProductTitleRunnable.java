/*
 * Runs one catalogue fetch, using the ProductTitle it was given as the Context for the fetcher's
 * content resolver.
 */
package org.norlavan.cepdigitallib.service;

import android.util.Log;

class ProductTitleRunnable implements Runnable{

	final ProductTitle title;
	
	ProductTitleRunnable(ProductTitle title){
		this.title = title;
	}
	
	@Override
	public void run() {
		
		Log.d("ProductTitleService", "Product title was checked!");
		
		ProductTitleFetcher fetcher = new ProductTitleFetcher(title);
		fetcher.fetchProductTitles();
		
	}

}
