package org.norlavan.cepdigitallib.activity;

class PurchaseDownloadRunnable implements Runnable{
	final CouponVerifyTask task;

	PurchaseDownloadRunnable(CouponVerifyTask couponverifytask) {
		task = couponverifytask;
	}

	@Override
	public void run(){
		org.norlavan.cepdigitallib.service.MediaService get_media = new org.norlavan.cepdigitallib.service.MediaService(task.detail);
		get_media.updatePurchasedDownloads(task.detail.accountEmail);
	}
}
