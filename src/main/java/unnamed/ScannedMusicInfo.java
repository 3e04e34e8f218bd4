/*
 * Holds one scanned local song in public fields. It is built either directly by the constructor or
 * by fromCursor, which copies the current cursor row column by column and adds the track number
 * the caller supplies.
 */
package unnamed;

import android.database.Cursor;

/**
 * A scanned local song, one music_scan row (MusicScanDao).
 */
public class ScannedMusicInfo {

	public int id;
	public String artist;
	public String album;
	public String title;
	public String path;
	public String fileName;
	public String displayName;
	public long duration;// ms
	public String size;// bytes, as text
	public int bitrate;
	/**
	 * Not read from the cursor: fromCursor takes it as a separate argument.
	 */
	public int trackNumber;

	public ScannedMusicInfo(int id, String artist, String album, String title, String path, String fileName,
			String displayName, long duration, String size, int bitrate, int trackNumber) {
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.title = title;
		this.path = path;
		this.fileName = fileName;
		this.displayName = displayName;
		this.duration = duration;
		this.size = size;
		this.bitrate = bitrate;
		this.trackNumber = trackNumber;
	}

	/**
	 * Reads the current music_scan row by column name.
	 */
	public static ScannedMusicInfo fromCursor(Cursor c, int trackNumber) {
		// The cursor must already sit on a row. getColumnIndexOrThrow throws
		// IllegalArgumentException if any named column is absent from the query.
		return new ScannedMusicInfo(c.getInt(c.getColumnIndexOrThrow("_id")),
				c.getString(c.getColumnIndexOrThrow("artist")),
				c.getString(c.getColumnIndexOrThrow("album")),
				c.getString(c.getColumnIndexOrThrow("title")),
				c.getString(c.getColumnIndexOrThrow("path")),
				c.getString(c.getColumnIndexOrThrow("filename")),
				c.getString(c.getColumnIndexOrThrow("display_name")),
				c.getLong(c.getColumnIndexOrThrow("duration")),
				c.getString(c.getColumnIndexOrThrow("size")),
				c.getInt(c.getColumnIndexOrThrow("bitrate")), trackNumber);
	}
}
