/*
 * Collects a username, password and phone number, runs DataParsing.setOPXMLData on a background
 * task, and from the parsed values writes the SIP account stored as database row 1. onCreate loads
 * that account and either fills the fields from it or shows hints. It also copies endpoint and key
 * strings from several SharedPreferences files into static fields on Splash, which the background
 * call reads. Pressing save runs buildAccount, which checks the input and starts
 * getAccount_details. That task then either saves preferences and the account and opens SipHome,
 * or shows an alert; the static status and is_screen_active flags connect the UI and the task.
 */
package com.britebex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.britebex.app.Iconstants.DataParsing;
import com.britebex.app.R;
import com.britebex.app.api.SipProfile;
import com.britebex.app.db.DBProvider;
import com.britebex.app.ui.dialpad.DialerFragment;
import com.britebex.app.utils.PreferencesProviderWrapper;

public class UserInfoActivity extends Activity {
	private EditText mEtUsername, mEtPassword, mEtPhone, mEtbrandpin;
	private CheckBox mshowPassword;
	private TextView tv_version;
	private String brandpin, username, password, callId;
	/**
	 * Starts as Splash.status, is overwritten by the background request, and onPostExecute
	 * branches on its value.
	 */
	private static int status = 0;
	private PreferencesProviderWrapper prefProviderWrapper;
	private InputMethodManager mInputMethodManager;
	private Button saveButton;
	private SharedPreferences sp, sp_webmethod, sp_brandkey, sp_countrykey,
			sp_carrierkey, sp_imeikey, sp_versionkey;
	private SipProfile account;
	private SharedPreferences bridgeip;
	/**
	 * True from onCreate until cancel or back; the task only navigates or shows an alert while it
	 * is still true.
	 */
	private static boolean is_screen_active = false;
	/**
	 * Set true on every save press and never reset in this class.
	 */
	public static boolean reg_bal = false;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		status = Splash.status;
		is_screen_active = true;
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The code treats id -1 as no saved account: the fields get hints instead of stored
		// values.
		account = SipProfile.getProfileFromDbId(this, 1,	DBProvider.ACCOUNT_FULL_PROJECTION);

		mshowPassword = findViewById(R.id.screen_identity_checkBox_showPassword);
		tv_version = findViewById(R.id.version);

		saveButton = findViewById(R.id.screen_identity_btnsubmit);
		final Button cancel = findViewById(R.id.screen_identity_btncancel);

		mEtbrandpin = findViewById(R.id.brandpin);
		mEtUsername = findViewById(R.id.screen_identity_editText_impi);
		mEtPassword = findViewById(R.id.screen_identity_editText_password);
		
		mEtPhone = findViewById(R.id.screen_identity_editText_phone);

		
		if (account.id != -1) {
			updateDataBaseDescriptions();
		} else {
			updateDescriptions();
		}

		sp = getApplicationContext().getSharedPreferences("opxmllink",Context.MODE_PRIVATE);
		sp_webmethod = getApplicationContext().getSharedPreferences("method_name", Context.MODE_PRIVATE);

		sp_brandkey = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		sp_countrykey = getApplicationContext().getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
		sp_carrierkey = getApplicationContext().getSharedPreferences("ispkey", Context.MODE_PRIVATE);
		sp_imeikey = getApplicationContext().getSharedPreferences("imeikey",Context.MODE_PRIVATE);
		sp_versionkey = getApplicationContext().getSharedPreferences("versionkey", Context.MODE_PRIVATE);


		// These statics must be filled before a save click, because doInBackground reads the link
		// and method name from them; any missing key yields an empty string.
		Splash.userSettings_httpLink = sp.getString("opxmllink", "");
		Splash.METHOD_NAME = sp_webmethod.getString("method_name", "");
		Splash.SOAP_ACTION = Splash.METHOD_NAME;

		Splash.brand_key = sp_brandkey.getString("webkey", "").trim();
		Splash.country_key = sp_countrykey.getString("save_country_key", "").trim();
		Splash.isp_key = sp_carrierkey.getString("save_carrier_key", "").trim();
		Splash.imei_key = sp_imeikey.getString("save_imei_key", "").trim();
		Splash.versionNum_key = sp_versionkey.getString("save_version_key", "").trim();

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_version.setText("Version:" + pinfo.versionName);
		} catch (Exception e) {
		}

		// Switches the checkbox drawable and resets the password field's input type on each
		// toggle.
		mshowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mshowPassword.setButtonDrawable(R.drawable.show_hover);
					mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					mshowPassword.setButtonDrawable(R.drawable.show_normal);					
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}

		});

		// Clearing is_screen_active here means a request still running will neither open SipHome
		// nor show an alert when it returns.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SipHome.home_status = false;
				is_screen_active = false;
										
					finish();
			

			}
		});
		
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			tv_version.setText("Version : " + pinfo.versionName);

		} catch (Exception e) {
		}

		// Hides the keyboard before validation so alert dialogs are not covered.
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reg_bal = true;
				if (mInputMethodManager != null) {
					mInputMethodManager.hideSoftInputFromWindow(
							mEtbrandpin.getWindowToken(), 0);
				}
				buildAccount();
			}
		});
	}
	
	public void onBackPressed() {
		is_screen_active = false;
		SipHome.home_status = false;
			finish();
	}

	private void buildAccount() {

		brandpin = "11";
		// All spaces are removed, not just the ends, so "ali ce" becomes "alice".
		username = mEtUsername.getText().toString().trim().replace(" ", "");
		password = mEtPassword.getText().toString().trim().replace(" ", "");
		callId = mEtPhone.getText().toString().trim().replace(" ", "");
		
			// An empty username or password, including one made only of spaces, shows an alert and
			// sends no request.
			if (username.trim().length() == 0 || password.length() == 0) {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage(" Please enter the credentials ").show();
		} else {
			if (username.contains(" ")) {
				new AlertDialog.Builder(this).setTitle("ALERT").setMessage("Please enter the valid credentials").show();
			} else {
				
				new getAccount_details().execute();
			}
		}
	}

	/**
	 * Copies the values parsed by DataParsing into preferences and onto the account; blank values
	 * fall back to fixed defaults. A non-numeric rtrp, rereg or keep value makes Integer.parseInt
	 * throw NumberFormatException, which is not caught here.
	 */
	private void setProfileAccount() {
		prefProviderWrapper = new PreferencesProviderWrapper(
				getApplicationContext());
		prefProviderWrapper.setPreferenceStringValue("ptime", DataParsing.size.trim());
		prefProviderWrapper.setPreferenceStringValue("vpn", DataParsing.vpn.trim());
		prefProviderWrapper.setPreferenceStringValue("newkey", DataParsing.newkey.trim());
		prefProviderWrapper.setPreferenceStringValue("en_pref", DataParsing.en_pref);
		prefProviderWrapper.setPreferenceStringValue("pref", DataParsing.prefix.trim());
		prefProviderWrapper.setPreferenceStringValue("oldkey", DataParsing.oldkey.trim());
		prefProviderWrapper.setPreferenceStringValue("key", DataParsing.key.trim());

		// Only sprt is checked for null as well as empty; when it is missing, a fixed default is
		// stored.
		if (DataParsing.sprt == null || DataParsing.sprt.length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("sprt", "2635");
		} else {
			prefProviderWrapper.setPreferenceStringValue("sprt", DataParsing.sprt.trim());
		}
		
		if (DataParsing.rtrp.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rtrp", "4000");
			account.rtp_port = 4000;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rtrp", DataParsing.rtrp.trim());
			account.rtp_port = Integer.parseInt(DataParsing.rtrp.trim());
		}

		account.display_name = brandpin;
		account.username = username;
		account.data = password;
		
		if (DataParsing.rereg.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rereg", "1800");
			account.reg_timeout = 1800;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rereg", DataParsing.rereg.trim());
			account.reg_timeout = Integer.parseInt(DataParsing.rereg.trim());
		}
		
		if (DataParsing.keep.trim().length() == 0) {
			account.ka_interval = 5;
		} else {
			account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
		}
		
			account.reg_uri = "sip:" + DataParsing.registrarIp.trim();

			String[] serverParts = account.reg_uri.split(":");
			account.acc_id = callId + "<sip:" + Uri.encode(username) + "@"+ serverParts[1].trim() + ">";
		
		
		account.realm = "*";
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 0;
		// A proxy is set only when vpn equals "on" ignoring case; any other value clears the proxy
		// list.
		if (DataParsing.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] { "sip:" + DataParsing.ip.trim() };
		} else {
			account.proxies = null;
		}


		// Stores the untrimmed ip; commit writes it synchronously.
		bridgeip = getApplicationContext().getSharedPreferences("bridgeip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = bridgeip.edit();
		editor.putString("bridgeip", DataParsing.ip);
		editor.commit();
		// For an existing account, the running service is told to change registration for account
		// 1 and to stop SIP. This happens before onPostExecute writes the updated row.
		if (account.id != -1) {
			if (DialerFragment.service != null) {
				try {
					DialerFragment.service.setAccountRegistration(
							1, 0);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
				try {
					DialerFragment.service.sipStop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		// Flags the call log for refresh after the account changes.
		prefProviderWrapper.setPreferenceBooleanValue("callLog_refresh", true);
	}

	private void close() {

		// CLEAR_TOP brings an existing SipHome forward and drops the activities above it.
		Intent myIntent = new Intent(this, SipHome.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}

	private void updateDescriptions() {
		mEtUsername.setHint("Enter Username");
		mEtPassword.setHint("Enter Password");
		mEtPhone.setHint("Enter Phone No");
	}

	private void updateDataBaseDescriptions() {
		mEtbrandpin.setText(account.display_name);
		mEtUsername.setText(account.username);
		mEtPassword.setText(account.data);
		
		// Takes the phone part before "<" in acc_id, for example "5551234<sip:alice@host>" gives
		// "5551234". If acc_id has no "<", indexOf returns -1 and substring throws.
		String callid = account.acc_id.substring(0, account.acc_id.indexOf("<"));
		if(callid != null && callid.length() > 0){
			mEtPhone.setText(callid);
		}else{
			mEtPhone.setHint("Enter Phone No");
		}
		
	}

	/**
	 * Runs the provisioning request off the UI thread. The save button stays disabled until
	 * onPostExecute re-enables it on failure.
	 */
	private class getAccount_details extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			saveButton.setEnabled(false);
			DataParsing.balance = "";
			// Re-reads account row 1 so its id decides between insert and update after the
			// request.
			account = SipProfile.getProfileFromDbId(UserInfoActivity.this, 1,	DBProvider.ACCOUNT_FULL_PROJECTION);
			progressDialog = ProgressDialog.show(UserInfoActivity.this, null, "Registering ...", false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Splash.status_opxml = 11;
								
				 // If the call throws, status keeps its previous value and onPostExecute branches
				 // on that value.
				 status = DataParsing.setOPXMLData(Splash.userSettings_httpLink, brandpin, Splash.METHOD_NAME, username, password);
							
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Status 5 is the only value that saves the account.
			if (status == 5) {
				setProfileAccount();

				
				// An id of -1 inserts a new row; otherwise row account.id is updated with the same
				// values.
				if (account.id == -1) {
					getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
				} else {
					getContentResolver()
							.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
									account.getDbContentValues(), null, null);
				}

				try {
					// The dialog is dismissed in both branches, but SipHome is opened only while
					// this screen is active.
					if (is_screen_active) {
						close();
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
					}

				} catch (Exception e) {
				}
			} else if (is_screen_active && status != 111) {
				// Runs only while the screen is active and status is not 111. Status 3 and 2 get
				// their own messages; any other value, for example 7, shows "Wrong Brandpin".
				String msg = "Wrong Brandpin";
				if (status == 3) {
					msg = "Please check your network connection is ON and contact support team for more information";
				}
			if (status == 2) {
					msg = "Inactive Dialer";
				}
				saveButton.setEnabled(true);
				try {
					new AlertDialog.Builder(UserInfoActivity.this)
							.setTitle("ALERT")
							.setMessage(msg)
							.show();
				} catch (Exception e) {
					Log.e("UserInfoActivity", "Error in alert first");
				}

				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			} else {
				// Covers a closed screen or status 111: the button is re-enabled and the dialog
				// dismissed without an alert.
				saveButton.setEnabled(true);
				progressDialog.dismiss();
			}
		}
	}


}
