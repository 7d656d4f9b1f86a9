/*
 * Runnable that LoginTask starts on its own thread after a successful login, which builds a
 * UserContentFetcher from the Login activity.
 */
package org.norlavan.cepdigitallib.activity;

import org.norlavan.cepdigitallib.service.UserContentFetcher;

/** Fetches the user's contents in the background after login */
class AccountSyncRunnable implements Runnable {
	
	final LoginTask loginTask;

	AccountSyncRunnable(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	public void run() {
		UserContentFetcher accountFetcher = new UserContentFetcher(loginTask.login);
		// LoginTask set accountEmail before sending its request, so this is the email that was
		// just used to log in.
		accountFetcher.fetchUserContents(loginTask.login.accountEmail);
	}
}
