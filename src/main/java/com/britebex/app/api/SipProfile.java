/*
 * One SIP account, converted to and from rows of the accounts content provider. getProfileFromDbId
 * reads a row through the per-id URI, and getDbContentValues turns the fields into values for
 * insert or update.
 */
package com.britebex.app.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

public class SipProfile {
	public static final Uri ACCOUNT_URI = Uri.parse("content://com.britebex.app.db/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://com.britebex.app.db/accounts/");

	/**
	 * -1 marks a profile that is not stored yet; getDbContentValues then omits "id", so the
	 * database assigns one on insert.
	 */
	public long id = -1;
	public String display_name, username, data, acc_id, reg_uri, realm, scheme;
	public String[] proxies;
	public int rtp_port, reg_timeout, ka_interval, datatype, transport;

	/**
	 * Only five columns are copied back, and the other fields keep their defaults. If no row
	 * matches, the profile keeps id -1. The projection must include "id", because getAsLong
	 * returns null for a missing key and unboxing null into the long field throws
	 * NullPointerException.
	 */
	public static SipProfile getProfileFromDbId(Context context, long accountId, String[] projection) {
		SipProfile profile = new SipProfile();
		try (Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId), projection, null, null, null)) {
			if (c.moveToFirst()) {
				ContentValues v = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, v);
				profile.id = v.getAsLong("id");
				profile.display_name = v.getAsString("display_name");
				profile.username = v.getAsString("username");
				profile.data = v.getAsString("data");
				profile.acc_id = v.getAsString("acc_id");
			}
		}
		return profile;
	}

	public ContentValues getDbContentValues() {
		ContentValues v = new ContentValues();
		if (id != -1) {
			v.put("id", id);
		}
		v.put("display_name", display_name);
		v.put("username", username);
		v.put("data", data);
		v.put("acc_id", acc_id);
		v.put("reg_uri", reg_uri);
		v.put("realm", realm);
		v.put("scheme", scheme);
		// Proxies are joined with "|": {"sip:a", "sip:b"} is stored as "sip:a|sip:b", and a null
		// array is stored as null.
		v.put("proxies", proxies == null ? null : TextUtils.join("|", proxies));
		// The int fields are always written, so an unset port is stored as 0.
		v.put("rtp_port", rtp_port);
		v.put("reg_timeout", reg_timeout);
		v.put("ka_interval", ka_interval);
		v.put("datatype", datatype);
		v.put("transport", transport);
		return v;
	}
}
