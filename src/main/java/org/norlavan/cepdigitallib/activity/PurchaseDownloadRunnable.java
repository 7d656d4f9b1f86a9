package org.norlavan.cepdigitallib.activity;

class PurchaseDownloadRunnable implements Runnable{
	final CouponVerifyTask task;

	PurchaseDownloadRunnable(CouponVerifyTask couponverifytask) {
		task = couponverifytask;
	}

	@Override
	public void run(){
		org.norlavan.cepdigitallib.service.UserContentFetcher get_media = new org.norlavan.cepdigitallib.service.UserContentFetcher(task.detail);
		get_media.fetchRecentUserContent(task.detail.accountEmail);
	}
}
