/*
 * Content provider for SipProfile's account URIs, backed by one SQLite table. A URI with an id
 * segment addresses one row, and query and update then replace the caller's selection with a match
 * on that id. The bare accounts URI uses the caller's selection. Insert returns the URI of the new
 * row, while delete and getType change nothing.
 */
package com.britebex.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.britebex.app.api.SipProfile;

public class DBProvider extends ContentProvider {
	/**
	 * Same column names and order as the table created below, and the keys SipProfile reads and
	 * writes.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "display_name", "username", "data",
			"acc_id", "reg_uri", "realm", "scheme", "proxies", "rtp_port", "reg_timeout", "ka_interval",
			"datatype", "transport" };
	private static final String ACCOUNTS_TABLE = "accounts";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The database is opened lazily on the first getReadableDatabase or getWritableDatabase
		// call. The table is created only when the file does not exist yet.
		helper = new SQLiteOpenHelper(getContext(), "britebex.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " display_name TEXT, username TEXT, data TEXT, acc_id TEXT, reg_uri TEXT, realm TEXT,"
						+ " scheme TEXT, proxies TEXT, rtp_port INTEGER, reg_timeout INTEGER,"
						+ " ka_interval INTEGER, datatype INTEGER, transport INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		};
		return true;
	}

	private static boolean isOneAccount(Uri uri) {
		return uri.getPathSegments().size() > 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (isOneAccount(uri)) {
			// The caller's selection and arguments are discarded in favour of the id from the URI.
			selection = "id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper.getReadableDatabase().query(ACCOUNTS_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, which would yield a URI ending in /-1. The
		// uri argument is ignored.
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
				helper.getWritableDatabase().insert(ACCOUNTS_TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (isOneAccount(uri)) {
			selection = "id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper.getWritableDatabase().update(ACCOUNTS_TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

	@Override
	public String getType(Uri uri) { return null; }
}
