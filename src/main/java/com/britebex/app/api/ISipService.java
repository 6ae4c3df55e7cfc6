/*
 * Calls a bound SIP service offers: change an account's registration, or stop the service.
 */
package com.britebex.app.api;

import android.os.RemoteException;

public interface ISipService {
	void setAccountRegistration(int accountId, int renew) throws RemoteException;

	void sipStop() throws RemoteException;
}
