/*
 * Thread that waits three seconds and then, from SplashScreen, starts the activity registered for
 * the Login action string; the finally block starts it even if the sleep is interrupted.
 */
package org.norlavan.cepdigitallib.activity;

import android.content.Intent;

class SplashTimer extends Thread{
	final SplashScreen screen;
	SplashTimer(SplashScreen splashScreen) {
		screen = splashScreen;
	}
	@Override
	public void run()
    {
            try
            {
                    sleep(3000);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
            finally{
            Intent intent = new Intent("org.norlavan.digitallib.activity.Login");
            screen.startActivity(intent);

            }
    }
}
