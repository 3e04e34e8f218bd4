/*
 * Static SQLite helpers for the music_all table, which holds songs grouped by a list id. Rows come
 * in by copying the whole music_scan table under one list id. They are read back as SongInfo
 * objects, or deleted by row id or by list id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MusicTable {

	public static int deleteById(SQLiteDatabase db, int id) {
		// The id is written with %d, so the condition holds only digits; the result is the number
		// of rows removed.
		return db.delete("music_all", String.format(" %s = %d ", "_id", id), null);
	}

	/**
	 * Copies all rows of the scan table into the music table under the given list id.
	 */
	public static void copyFromScan(Context context, SQLiteDatabase db, int listId, boolean replace) {
		// The loaded list is only checked for null and then cleared; the copy itself happens in
		// SQL.
		ArrayList list = MusicScanDao.queryAllMusic(db);
		if (list != null) {
			db.beginTransaction();
			try {
				// The delete runs inside the same transaction, so if the insert fails the list's
				// old rows come back.
				if (replace) {
					deleteByListId(db, listId);
				}
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO ").append("music_all");
				// NULL in the key column lets AUTOINCREMENT assign new ids. The selected columns
				// must match createTable's order, with the list id as a constant last value: for
				// list 5 the statement ends ",bitrate,5 FROM music_scan".
				sb.append(" SELECT NULL,");
				sb.append("artist").append(",");
				sb.append("album").append(",");
				sb.append("title").append(",");
				sb.append("path").append(",");
				sb.append("filename").append(",");
				sb.append("display_name").append(",");
				sb.append("duration").append(",");
				sb.append("size").append(",");
				sb.append("bitrate").append(",");
				sb.append(listId);
				sb.append(" FROM ").append("music_scan");
				db.execSQL(sb.toString());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			list.clear();
		}
	}

	public static final void createTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("artist").append(" TEXT NOT NULL, ");
		sb.append("album").append(" TEXT NOT NULL, ");
		sb.append("title").append(" TEXT NOT NULL, ");
		sb.append("path").append(" TEXT NOT NULL, ");
		sb.append("filename").append(" TEXT NOT NULL, ");
		sb.append("display_name").append(" TEXT, ");
		sb.append("duration").append(" LONG NOT NULL, ");
		sb.append("size").append(" TEXT NOT NULL, ");
		sb.append("bitrate").append(" LONG, ");
		sb.append("listid").append(" INTEGER ");

		String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s);", "music_all", sb.toString());
		db.execSQL(sql);
	}

	public static int deleteByListId(SQLiteDatabase db, int listId) {
		return db.delete("music_all", String.format(" %s = %d ", "listid", listId), null);
	}

	public static ArrayList queryByListId(SQLiteDatabase db, int listId) {
		Cursor cursor = db.query("music_all", null, String.format(" %s = %d ", "listid", listId),
				null, null, null, null);
		ArrayList list;
		// A query with no matching rows gives an empty list; null is returned only when there is
		// no cursor.
		if (cursor != null) {
			list = new ArrayList<>();
			while (cursor.moveToNext()) {
				ScannedMusicInfo record = ScannedMusicInfo.fromCursor(cursor, 0);
				list.add(new SongInfo(record));
			}
			cursor.close();
		} else {
			list = null;
		}
		return list;
	}

}
