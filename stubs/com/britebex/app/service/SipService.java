/*
 * Stand-in for the SIP service. The SIP stack it drives (native code and a SIP registrar) can't be
 * had here: it logs the registration it is asked for and stops itself on sipStop().
 */
package com.britebex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.britebex.app.api.ISipService;

public class SipService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new SipBinder();
	}

	private class SipBinder extends Binder implements ISipService {
		public void setAccountRegistration(int accountId, int renew) {
			Log.i("SipService", "account " + accountId + " renew " + renew);
		}

		public void sipStop() {
			stopSelf();
		}
	}
}
