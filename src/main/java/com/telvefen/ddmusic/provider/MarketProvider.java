/*
 * Exposes the download_info and music_info tables of a StoreDbHelper database through content
 * uris. Each call matches the uri to a code and picks the table. For item uris, it ANDs an
 * equality test on pid or muisc_id into the caller's selection before running the SQLite call.
 * Writes notify observers only when rows changed, and queries register the uri for notifications.
 * The packages uris are known to the matcher and getType, but delete, insert, query and update
 * send them to the default branch, which throws IllegalArgumentException.
 */
package com.telvefen.ddmusic.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import unnamed.Logger;
import unnamed.StoreDbHelper;

public class MarketProvider extends ContentProvider {

	// content uri for this provider
	public final static Uri CONTENT_URI = Uri.parse("content://com.telvefen.ddmusic.contents");

	/**
	 * Created in onCreate and closed in finalize; each call asks it for a database, which
	 * SQLiteOpenHelper opens on first use.
	 */
	private SQLiteOpenHelper dbHelper;
	
	// uri matcher for different uri format 
	private final static UriMatcher URI_MATCHER;
	static {
		// Codes 1-2 are the packages list and row, 3-4 the download logs list and row, and 5-6 the
		// musics list and row; # matches a numeric path segment.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "packages", 1);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "packages/#", 2);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "downloadlogs", 3);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "downloadlogs/#", 4);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "musics", 5);
		URI_MATCHER.addURI("com.telvefen.ddmusic.contents", "musics/#", 6);
	}

	/**
	 * For item codes the id comes from the uri's last segment. For example, downloadlogs/42 with
	 * selection status='FAILED' becomes status='FAILED' AND pid='42', and with no selection it is
	 * just pid='42'.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		String table = null;
		switch (match) {
		case 3:
			table = "download_info";
			break;
			
		case 4:
			table = "download_info";
			if (selection != null)
				selection = selection + " AND pid='" + ContentUris.parseId(uri) + "'";
			else
				selection = "pid='" + ContentUris.parseId(uri) + "' ";
			break;
			
		case 5:
			table = "music_info";
			break;
			
		case 6:
			table = "music_info";
			if (selection != null)
				selection = selection + " AND muisc_id='" + ContentUris.parseId(uri) + "'";
			else
				selection = "muisc_id='" + ContentUris.parseId(uri) + "' ";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		count = db.delete(table, selection, selectionArgs);
		// No notification is sent when nothing matched, for example when deleting a pid that has
		// no row.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	protected void finalize() throws Throwable {
		Logger.verbose("MarketProvider","finalize...");
		if( dbHelper != null ) {
			dbHelper.close();
			dbHelper = null;
		}
		super.finalize();
	}

	/**
	 * List codes report a dir MIME type and row codes an item type, all under the same authority
	 * subtype.
	 */
	@Override
	public String getType(Uri uri) {
		String ret = null;
		int match = URI_MATCHER.match(uri);
		switch (match) {
		case 1:
			ret = "vnd.android.cursor.dir/com.telvefen.ddmusic.contents";
			break;
		case 2:
			ret = "vnd.android.cursor.item/com.telvefen.ddmusic.contents";
			break;
		case 3:
			ret = "vnd.android.cursor.dir/com.telvefen.ddmusic.contents";
			break;
		case 4:
			ret = "vnd.android.cursor.item/com.telvefen.ddmusic.contents";
			break;
		case 5:
			ret = "vnd.android.cursor.dir/com.telvefen.ddmusic.contents";
			break;
		case 6:
			ret = "vnd.android.cursor.item/com.telvefen.ddmusic.contents";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return ret;
	}

	/**
	 * Only list uris can insert: item uris throw UnsupportedOperationException, and a failed
	 * insert returns null.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id = 0;
		switch (match) {
		case 3:
			id = db.insert("download_info", null, values);
			// insert returns -1 on failure, so notification and the follow-up intent happen only
			// when a new row id exists. Row uris end in the row's pid (muisc_id for musics), as
			// the item uris here address it.
			if( id > 0 ) {
				result = ContentUris.withAppendedId(uri, values.getAsLong("pid"));
				getContext().getContentResolver().notifyChange(result, null);
				Intent i = new Intent(getContext(),DownloadLogInfo.class);
				i.setData(result);
				getContext().startService(i);
			}
			break;
			
		case 4:
			throw new UnsupportedOperationException("Not support using package id in insert: " + uri);

		case 5:
			id = db.insert("music_info", null, values);
			if( id > 0 ) {
				result = ContentUris.withAppendedId(uri, values.getAsLong("muisc_id"));
				getContext().getContentResolver().notifyChange(result, null);
				Intent i = new Intent(getContext(),MarketMusicInfo.class);
				i.setData(result);
				getContext().startService(i);
			}
			break;
		case 6:
			throw new UnsupportedOperationException("Not support using music id in insert: " + uri);
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return result;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; no database is opened until a call needs one.
		dbHelper = new StoreDbHelper(this.getContext());
		return true;
	}

	/**
	 * Uses the same table and id rules as delete, run on a readable database.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		int match = URI_MATCHER.match(uri);
		String table = null;
		switch (match) {
		case 3:
			table = "download_info";
			break;
			
		case 4:
			table = "download_info";
			if (selection != null)
				selection = selection + " AND pid='" + ContentUris.parseId(uri) + "'";
			else
				selection = "pid='" + ContentUris.parseId(uri) + "' ";
			break;

		case 5:
			table = "music_info";
			break;
			
		case 6:
			table = "music_info";
			if (selection != null)
				selection = selection + " AND muisc_id='" + ContentUris.parseId(uri) + "'";
			else
				selection = "muisc_id='" + ContentUris.parseId(uri) + "' ";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		result = db.query(table, projection, selection, selectionArgs, null, null,
				sortOrder);
		// The cursor watches the requested uri, so notifications sent by the writes here can reach
		// its observers.
		result.setNotificationUri(getContext().getContentResolver(), uri);
		return result;
	}

	/**
	 * Uses the same table and id rules as delete, and notifies the given uri only when at least
	 * one row changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		String table = null;
		switch (match) {
		case 3:
			table = "download_info";
			break;

		case 4:
			table = "download_info";
			if (selection != null)
				selection = selection + " AND pid='" + ContentUris.parseId(uri) + "'";
			else 
				selection = "pid='" + ContentUris.parseId(uri) + "' ";
			break;

		case 5:
			table = "music_info";
			break;

		case 6:
			table = "music_info";
			if (selection != null)
				selection = selection + " AND muisc_id='" + ContentUris.parseId(uri) + "'";
			else 
				selection = "muisc_id='" + ContentUris.parseId(uri) + "' ";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		count = db.update(table, values, selection, selectionArgs);
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
