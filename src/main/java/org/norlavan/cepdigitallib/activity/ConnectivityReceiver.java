/*
 * Connectivity broadcast receiver that keeps the Main activity's networkInfo banner and the shared
 * NetworkStatus flag in step with the no-connectivity extra.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import org.norlavan.cepdigitallib.R;
import org.norlavan.cepdigitallib.common.NetworkStatus;

class ConnectivityReceiver extends BroadcastReceiver {
	final Main main;

	ConnectivityReceiver(Main main) {
		this.main = main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is missing, it defaults to false, so the broadcast is treated as connected.
		boolean noConnectivity = intent.getExtras().getBoolean(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		LinearLayout networkInfo = (LinearLayout) main
				.findViewById(R.id.networkInfo);

		// When offline, the banner is shown and the flag is false. Otherwise the banner is GONE,
		// so it takes no layout space, and the flag is true.
		if (noConnectivity) {
			networkInfo.setVisibility(View.VISIBLE);
			NetworkStatus.setNetworkAvailable(false);
		} else {
			networkInfo.setVisibility(View.GONE);
			NetworkStatus.setNetworkAvailable(true);
		}
	}
}
