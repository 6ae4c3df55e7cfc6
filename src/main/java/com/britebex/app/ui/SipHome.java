/*
 * Activity that adds DialerFragment by tag only, without a view, so attaching it binds the SIP
 * service as soon as the home screen is created. home_status is a static flag shared with other
 * screens.
 */
package com.britebex.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.britebex.app.ui.dialpad.DialerFragment;

public class SipHome extends Activity {
	public static boolean home_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().add(new DialerFragment(), "dialer").commit();
	}
}
