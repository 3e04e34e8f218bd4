/*
 * Exposes the downloads table through a content provider that accepts two URI shapes: the
 * collection (code 1) and one pid (code 2). delete, query and update share one pattern: the item
 * form ANDs pid='id' onto the caller's selection and passes selectionArgs through unchanged.
 * insert accepts only the collection form. Writes that change rows notify observers, and query
 * cursors watch the request URI, so open cursors learn of changes. The SQLiteOpenHelper created in
 * onCreate backs each database call.
 */
package com.telvefen.ddmusic.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import unnamed.DownloadDbHelper;

public class DownloadProvider extends ContentProvider {
        public static final Uri AUTHORITY_URI = Uri.parse("content://com.telvefen.ddmusic.download");
        private static final UriMatcher uriMatcher;
        static {
                // Unmatched URIs yield NO_MATCH, which each method turns into
                // IllegalArgumentException. The "#" in the second pattern matches only a numeric
                // last segment.
                uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                uriMatcher.addURI("com.telvefen.ddmusic.download", "downloads", 1);
                uriMatcher.addURI("com.telvefen.ddmusic.download", "downloads" + "/#", 2);
        }

	private SQLiteOpenHelper dbHelper;

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count = 0;
		String sel = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			sel = where;
			break;
		case 2:
			if (null != where)
				sel = where + " AND " + "pid" + "=" + "'" + ContentUris.parseId(uri) + "'";
			else
				sel = "pid" + "=" + "'" + ContentUris.parseId(uri) + "' ";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		count = db.delete("downloads", sel, selectionArgs);
		// Observers hear nothing when no row matched, for example a delete for an absent pid.
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	protected void finalize() throws Throwable {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.finalize();
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		// Returns the list MIME type for the collection URI and the single-item type for a pid
		// URI.
		switch (uriMatcher.match(uri)) {
		case 1:
			type =  "vnd.android.cursor.dir/com.telvefen.ddmusic.download";
                        break;
		case 2:
			type =  "vnd.android.cursor.item/com.telvefen.ddmusic.download";
                        break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
                return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
                Uri resultUri = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long rowId = db.insert("downloads", null, values);
			// SQLiteDatabase.insert returns -1 on failure, and in that case nothing is notified.
			// The row's URI ends in its pid, as row URIs here address pid.
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(uri, values.getAsLong("pid"));
				getContext().getContentResolver().notifyChange(resultUri, null);
			}
                        break;
		case 2:
			// A new row's id comes from the pid value in values, so an id in the URI is refused.
			throw new UnsupportedOperationException("Not support using download id in insert: " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful load. The helper opens the database only on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DownloadDbHelper(this, getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
                String sel = null;
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Uses the same selection rule as delete. A null projection returns every column in table
		// order, which DownloadInfo.fromCursor needs.
		switch (uriMatcher.match(uri)) {
		case 1:
			builder.setTables("downloads");
                        sel = selection;
                        break;
		case 2:
			builder.setTables("downloads");
			if (null != selection)
                                sel = selection + " AND " + "pid" + "=" + "'" + ContentUris.parseId(uri) + "' ";
			else
				sel = "pid" + "=" + "'" + ContentUris.parseId(uri) + "' ";
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		cursor = builder.query(db, projection, sel, selectionArgs, null, null, sortOrder);
                // Registers the cursor for change notifications on the request URI, the same URIs
                // that delete and update notify.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		String sel = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			sel = selection;
			break;
		case 2:
			// Uses the same pid filter as delete, so only rows matching both the caller's
			// selection and the pid are changed.
			if (null != selection)
				sel = selection + " AND " + "pid" + "=" + "'" + ContentUris.parseId(uri) + "'";
			else
				sel = "pid" + "=" + "'" + ContentUris.parseId(uri) + "' ";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
                SQLiteDatabase db = dbHelper.getWritableDatabase();
		count = db.update("downloads", values, sel, selectionArgs);
		if (count > 0) 
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
