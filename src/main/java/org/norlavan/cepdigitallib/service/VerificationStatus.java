/*
 * A background service that starts a verification check on a new thread each time it is started
 * and posts the result as a notification that opens the VerificationResult activity.
 */
package org.norlavan.cepdigitallib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.activity.VerificationResult;

public class VerificationStatus extends Service{

	
	/**
	 * Set by the check thread to 1 for verified or 2 for failed, and used as the notification id;
	 * it starts at 0.
	 */
	public static int lastStatus;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Thread verificationThread = new Thread(new VerificationCheckRunnable(this));
		verificationThread.start();
		
		// START_STICKY asks the system to restart the service after it is killed, which runs
		// another check.
		return START_STICKY;
	}
	
	final void showNotification(String text){
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		builder.setContentTitle("Example Digital Library");
		builder.setContentText(text);
		builder.setNumber(1);
		builder.setSmallIcon(R.drawable.ic_alert);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, VerificationResult.class), 0));
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notice = builder.getNotification();
		
		// Posting again with the same id replaces the earlier notice rather than adding a second
		// one.
		nm.notify(lastStatus, notice);
		
	}
}
