package org.norlavan.cepdigitallib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stores the service's product titles in the local digitalproduct table. */
public class ProductTitle extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Thread titleThread = new Thread(new ProductTitleRunnable(this));
		titleThread.start();

		return START_STICKY;
	}
}
