/*
 * Robolectric tests of the login screen against a local provisioning server. Each test starts the
 * server on a free port and stores its address and the SOAP method name in preferences. It then
 * fills the form, clicks save and runs the main looper. Outcomes are checked through the accounts
 * content provider, the default shared preferences, alert dialogs, started activities and log
 * output.
 */
package com.britebex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.britebex.app.R;
import com.britebex.app.api.SipProfile;
import com.britebex.app.server.ProvisioningServer;
import com.britebex.app.service.SipService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private static final int USER = R.id.screen_identity_editText_impi, PASSWORD = R.id.screen_identity_editText_password,
			PHONE = R.id.screen_identity_editText_phone;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// AsyncTask background work runs inline on the calling thread, while onPostExecute is
		// still posted to the main looper; that is why login idles the looper after the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the system pick a free port, which is read back from getAddress() below.
		server = ProvisioningServer.start(0, "stubs/provisioning.properties");
		// commit() writes synchronously, so the values are stored before any activity starts.
		app.getSharedPreferences("opxmllink", 0).edit()
				.putString("opxmllink", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		app.getSharedPreferences("method_name", 0).edit().putString("method_name", "Login").commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private UserInfoActivity open() {
		// Asserting the launch intent also checks that the manifest's launcher entry is
		// UserInfoActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(UserInfoActivity.class.getName(), launch.getComponent().getClassName());
		// setup() drives the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(UserInfoActivity.class, launch).setup().get();
	}

	private static EditText field(UserInfoActivity screen, int id) {
		return screen.findViewById(id);
	}

	private UserInfoActivity login(String username, String password) {
		UserInfoActivity screen = open();
		field(screen, USER).setText(username);
		field(screen, PASSWORD).setText(password);
		field(screen, PHONE).setText("5551234");
		screen.findViewById(R.id.screen_identity_btnsubmit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * Joins every column of every row with spaces, with nulls printed as "null", so "" means the
	 * table has no rows. A null projection gives the columns in table order.
	 */
	private String accountRows() {
		StringBuilder rows = new StringBuilder();
		try (Cursor c = app.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					rows.append(c.getString(i)).append(' ');
				}
			}
		}
		return rows.toString();
	}

	/**
	 * Besides the message, checks that the save button is enabled again after a failed attempt.
	 */
	private static void assertAlert(String message, UserInfoActivity screen) {
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(screen.findViewById(R.id.screen_identity_btnsubmit).isEnabled());
	}

	@Test
	public void freshScreenShowsVersionAndHints() {
		UserInfoActivity screen = open();
		assertEquals("Version : 1.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
		assertEquals("Enter Username", field(screen, USER).getHint());
		assertEquals("Enter Password", field(screen, PASSWORD).getHint());
		assertEquals("Enter Phone No", field(screen, PHONE).getHint());
	}

	@Test
	public void showPasswordTogglesDrawableAndMasking() {
		UserInfoActivity screen = open();
		CheckBox show = screen.findViewById(R.id.screen_identity_checkBox_showPassword);
		show.setChecked(true);
		assertEquals(R.drawable.show_hover, shadowOf(show).getButtonDrawableId());
		assertFalse(field(screen, PASSWORD).getTransformationMethod() instanceof PasswordTransformationMethod);
		show.setChecked(false);
		assertEquals(R.drawable.show_normal, shadowOf(show).getButtonDrawableId());
		assertTrue(field(screen, PASSWORD).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void cancelAndBackCloseTheScreen() {
		// Both exits run on fresh screens. home_status is set to true first, so the assertion
		// proves that each exit cleared it.
		for (boolean back : new boolean[] { false, true }) {
			SipHome.home_status = true;
			UserInfoActivity screen = open();
			if (back) {
				screen.onBackPressed();
			} else {
				screen.findViewById(R.id.screen_identity_btncancel).performClick();
			}
			assertTrue(screen.isFinishing());
			assertFalse(SipHome.home_status);
		}
	}

	@Test
	public void loginStoresAccountAndSettingsThenOpensHome() {
		UserInfoActivity screen = login("alice", "alice-pass");
		assertEquals(SipHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// In column order: id 1, display_name 11, username, data (the password), acc_id, reg_uri,
		// realm *, scheme Digest, proxies, rtp_port 4000, reg_timeout 600, ka_interval 5, datatype
		// 0, transport 0.
		assertEquals("1 11 alice alice-pass 5551234<sip:alice@127.0.0.1> sip:127.0.0.1 * Digest sip:127.0.0.1 4000 600 5 0 0 ",
				accountRows());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		StringBuilder written = new StringBuilder();
		// The values are collected in key order; a key that was never written would print as
		// "null".
		for (String key : "ptime vpn newkey en_pref pref oldkey key sprt rtrp rereg".split(" ")) {
			written.append(prefs.getString(key, null)).append(' ');
		}
		assertEquals("20 on 7 off 00 3 5 5060 4000 600 ", written.toString());
		assertTrue(prefs.getBoolean("callLog_refresh", false));
		assertEquals("127.0.0.1", app.getSharedPreferences("bridgeip", 0).getString("bridgeip", null));

		// Reopening the screen shows the saved credentials already filled in.
		screen = open();
		assertEquals("alice alice-pass 5551234", field(screen, USER).getText() + " "
				+ field(screen, PASSWORD).getText() + " " + field(screen, PHONE).getText());

		// The second user's row still has id 1, so the login updated the stored account instead of
		// adding a second row.
		login("bob", "bob-pass");
		assertTrue(accountRows().startsWith("1 11 bob bob-pass 5551234<sip:bob@"));
	}

	@Test
	public void failedLoginsAlertAndEnableSaveAgain() {
		// An empty username or password gets the credentials alert. A wrong password gets status 1
		// from the server and an inactive user gets status 2, each with its own alert.
		assertAlert(" Please enter the credentials ", login("", "alice-pass"));
		assertAlert(" Please enter the credentials ", login("alice", ""));
		assertAlert("Wrong Brandpin", login("alice", "wrong"));
		assertAlert("Inactive Dialer", login("carol", "carol-pass"));
		// With the server stopped the connection is refused, which must give the network alert.
		server.stop(0);
		assertAlert("Please check your network connection is ON and contact support team for more information",
				login("alice", "alice-pass"));
		// None of the failed attempts leaves an account row behind.
		assertEquals("", accountRows());
	}

	@Test
	public void loginAgainDeregistersAndStopsBoundService() {
		login("alice", "alice-pass");
		// Any later bindService for SipService receives this service's binder, so the
		// DialerFragment that SipHome adds binds to it once the looper idles.
		SipService sipService = Robolectric.setupService(SipService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				sipService.onBind(null));
		Robolectric.setupActivity(SipHome.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The first login runs before anything is bound, so nothing is logged.
		assertTrue(ShadowLog.getLogsForTag("SipService").isEmpty());
		login("alice", "alice-pass");
		// With the service bound, a new login sets account 1's registration with renew 0 and then
		// stops the service.
		assertEquals("account 1 renew 0", ShadowLog.getLogsForTag("SipService").get(0).msg);
		assertTrue(shadowOf(sipService).isStoppedBySelf());
	}

	@Test
	public void loginRunningAfterCancelSavesButOpensNoHome() {
		// The click on submit already ran the request inline, and cancel is clicked before idle
		// runs onPostExecute. The assertions therefore show that a finished request after cancel
		// starts no activity and shows no alert.
		for (String password : new String[] { "wrong", "alice-pass" }) {
			UserInfoActivity screen = open();
			field(screen, USER).setText("alice");
			field(screen, PASSWORD).setText(password);
			screen.findViewById(R.id.screen_identity_btnsubmit).performClick();
			screen.findViewById(R.id.screen_identity_btncancel).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(screen).getNextStartedActivity());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		// Only the second pass, with the right password, stores the row.
		assertTrue(accountRows().startsWith("1 11 alice "));
	}
}
