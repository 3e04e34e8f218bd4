/*
 * Serializable value for one playlist row (id, title, length), built from a Cursor by fromCursor.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

public class PlaylistInfo implements Serializable {
	public int id;
	public String title;
	public int length;

	public PlaylistInfo(int id, String title, int length) {
		this.id = id;
		this.title = title;
		this.length = length;
	}

	/**
	 * The cursor must sit on a row and hold the _id, title and length columns; a missing column
	 * gives index -1.
	 */
	public static final PlaylistInfo fromCursor(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		int length = cursor.getInt(cursor.getColumnIndex("length"));
		return new PlaylistInfo(id, title, length);
	}
}
