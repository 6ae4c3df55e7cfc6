/*
 * Headless fragment that binds SipService while it is attached and publishes the binder in a
 * static field. The field is null before the connection, and after a disconnect or detach.
 */
package com.britebex.app.ui.dialpad;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.britebex.app.api.ISipService;
import com.britebex.app.service.SipService;

public class DialerFragment extends Fragment {
	public static ISipService service;

	private final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast holds only when the returned binder itself implements ISipService, as an
			// in-process Binder does; a proxy from another process would throw ClassCastException.
			service = (ISipService) binder;
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		context.bindService(new Intent(context, SipService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().unbindService(connection);
		service = null;
	}
}
