/*
 * Background-thread body CouponVerifyTask starts after a paid download begins; it refreshes recent
 * content for ProductDetail's accountEmail through a UserContentFetcher built on that activity.
 */
package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.service.UserContentFetcher;

class PurchaseDownloadRunnable implements Runnable{
	final CouponVerifyTask task;

	PurchaseDownloadRunnable(CouponVerifyTask couponVerifyTask) {
		task = couponVerifyTask;
	}

	@Override
	public void run(){
		UserContentFetcher contentFetcher = new UserContentFetcher(task.detail);
		contentFetcher.fetchRecentUserContent(task.detail.accountEmail);
	}
}
