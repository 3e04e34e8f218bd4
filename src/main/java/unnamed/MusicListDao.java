/*
 * Static helpers over the SQLite table music_list, which holds an autoincrement _id and a title.
 * The queries left-join music_all on listid to count the entries of each list. deleteById removes
 * a list's music_all rows through MusicTable before the list row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MusicListDao {

    /**
     * IF NOT EXISTS lets this run on every database open without failing when the table already
     * exists.
     */
    public static final void createTable(SQLiteDatabase db) {
        StringBuilder columns = new StringBuilder();
        columns.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        columns.append(Columns.TITLE).append(" TEXT NOT NULL ");
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s);", TABLE_NAME, columns.toString()));
    }

    /**
     * Only the title is written, and SQLite assigns _id. The result is the new row id, or -1 if
     * the insert fails.
     */
    public static long insert(SQLiteDatabase db, PlaylistInfo playlist) {
        ContentValues cv = new ContentValues(1);
        cv.put(Columns.TITLE, playlist.title);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * The id is formatted into the where clause with %d. The result is the number of rows changed,
     * which is 0 when no list has that id.
     */
    public static long update(SQLiteDatabase db, PlaylistInfo playlist) {
        ContentValues cv = new ContentValues(1);
        String where = String.format(" %s = %d ", Columns._ID, playlist.id);
        cv.put(Columns.TITLE, playlist.title);
        return db.update(TABLE_NAME, cv, where, null);
    }

    public static PlaylistInfo queryById(SQLiteDatabase db, int id) {
        PlaylistInfo list = null;
        String selection = "music_list._id = ? ";

        String[] args = new String[]{Integer.toString(id)};
        // The LEFT OUTER JOIN keeps lists that have no songs, and the CASE counts only matched
        // rows. A list with 3 music_all rows gets length 3, while an empty list's single
        // null-joined row gives 0 instead of 1.
        Cursor cursor = db.rawQuery(
                "SELECT music_list._id AS _id, music_list.title AS title, " +
                        "SUM(CASE WHEN music_all._id IS NOT NULL THEN 1 ELSE 0 END) AS length " +
                        "FROM music_list LEFT OUTER JOIN music_all " +
                        "ON music_list._id = music_all.listid " + "WHERE " + selection +
                        "GROUP BY music_list._id, music_list.title ",
                args);

        if (cursor != null) {
            // Grouping by _id with a fixed id yields at most one row, so only the first row is
            // read.
            if (cursor.moveToNext()) {
                list = PlaylistInfo.fromCursor(cursor);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Queries all music lists together with the number of entries in each.
     */
    public static ArrayList queryAll(SQLiteDatabase db) {
        // Stays null only when rawQuery returns no cursor; with no lists the result is an empty
        // list.
        ArrayList list = null;

        Cursor cursor = db.rawQuery(
                "SELECT music_list._id AS _id, music_list.title AS title, " +
                        "SUM(CASE WHEN music_all._id IS NOT NULL THEN 1 ELSE 0 END) AS length " +
                        "FROM music_list LEFT OUTER JOIN music_all " +
                        "ON music_list._id = music_all.listid " +
                        "GROUP BY music_list._id, music_list.title ",
                null);

        if (cursor != null) {
            list = new ArrayList();
            while (cursor.moveToNext()) {
                list.add(PlaylistInfo.fromCursor(cursor));
            }

            cursor.close();
        }

        return list;
    }

    public static int deleteById(SQLiteDatabase db, int id) {
        // Holds the monitor of the db object for both deletes, so other callers locking the same
        // object cannot run between them.
        synchronized (db) {
            String where = String.format(" %s = %d ", Columns._ID, id);

            // Songs go first so that no music_all row is left pointing at the removed list; the
            // returned count covers only the list row, so it is 0 or 1.
            MusicTable.deleteByListId(db, id);
            // delete music list
            return db.delete(TABLE_NAME, where, null);
        }
    }

    private static final String TABLE_NAME = "music_list";

    /**
     * Only createTable, update and deleteById use these names, while the raw joins spell
     * music_list columns literally, so a rename must change both.
     */
    static interface Columns {
        static final String _ID = "_id";
        static final String TITLE = "title";
    }
}
