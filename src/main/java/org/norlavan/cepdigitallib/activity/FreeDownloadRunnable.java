package org.norlavan.cepdigitallib.activity;

class FreeDownloadRunnable implements Runnable{
	final CouponVerifyTask task;

	FreeDownloadRunnable(CouponVerifyTask couponverifytask) {
		task = couponverifytask;
	}

	@Override
	public void run(){
		org.norlavan.cepdigitallib.service.MediaService get_media = new org.norlavan.cepdigitallib.service.MediaService(task.detail);
		get_media.updateFreeDownloads(task.detail.accountEmail);
	}
}
