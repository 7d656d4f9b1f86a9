package org.norlavan.cepdigitallib.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.norlavan.cepdigitallib.service.ProductTitle;
import org.norlavan.cepdigitallib.service.VerificationStatus;

/** Starts and schedules the catalogue fetch and the account verification check. */
public class AccountSynchronizer {
	private final Context context;

	public AccountSynchronizer(Context context) {
		this.context = context;
	}

	/** Fetches the catalogue now. */
	public void requestSync() {
		context.startService(new Intent(context, ProductTitle.class));
	}

	/** After a login: fetches the catalogue again about once a day. */
	public void enableSync() {
		PendingIntent sync = PendingIntent.getService(context, 0, new Intent(context, ProductTitle.class), 0);
		getAlarmManager().setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				AlarmManager.INTERVAL_DAY, sync);
	}

	/** Keeps checking the verification while a stored account waits for it, and stops otherwise. */
	public void synchronize() {
		SharedPreferences prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
		PendingIntent check = PendingIntent.getService(context, 0, new Intent(context, VerificationStatus.class), 0);

		if ("Pending".equals(prefs.getString("verification_status", ""))
				&& !prefs.getString("account_email", "").isEmpty()) {
			getAlarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
					AlarmManager.INTERVAL_FIFTEEN_MINUTES, check);
		} else {
			getAlarmManager().cancel(check);
		}
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
