/*
 * Body for the background thread CouponVerifyTask starts after a free download: it builds a
 * UserContentFetcher on ProductDetail and fetches recent content for its accountEmail.
 */
package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.service.UserContentFetcher;

class FreeDownloadRunnable implements Runnable{
	final CouponVerifyTask task;

	FreeDownloadRunnable(CouponVerifyTask couponVerifyTask) {
		task = couponVerifyTask;
	}

	@Override
	public void run(){
		UserContentFetcher contentFetcher = new UserContentFetcher(task.detail);
		contentFetcher.fetchRecentUserContent(task.detail.accountEmail);
	}
}
