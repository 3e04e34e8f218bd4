/*
 * Holds one audio entry from the media store: fromCursor reads a cursor row into it, and the
 * constructor derives the file name from the path. toScannedMusicInfo turns an entry into a
 * ScannedMusicInfo. For .mp3 files it prefers the artist, title and album from the file's ID3 tag,
 * each falling back to the stored value. For .wma and .wav files it copies the stored values. It
 * returns null for a missing file or any other extension.
 */
package unnamed;

import android.database.Cursor;

import java.io.File;

public class LocalMusicInfo
{
	public int id;
	public String artist;
	public String album;
	public String title;
	public String path;
	/**
	 * Set only if the file exists when the object is built; otherwise it stays null.
	 */
	public String fileName;
	public String displayName;
	public long duration;
	/**
	 * Kept as the string the cursor returned for the size column.
	 */
	public String size;
	
	public LocalMusicInfo(int id, String artist, String album, String title, String path, String displayName, long duration, String size)
	{
		super();
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.title = title;
		
		this.path = path;
		File musicFile = new File(path);
		if (musicFile.exists()) fileName = musicFile.getName();
		
		this.displayName = displayName;
		this.duration = duration;
		this.size = size;
	}
	
	/**
	 * The extension test is case-sensitive, so a path ending ".MP3" gives null, as does a path
	 * whose file no longer exists.
	 */
	public static ScannedMusicInfo toScannedMusicInfo(LocalMusicInfo source)
	{
		File musicFile = new File(source.path);
		if (!musicFile.exists()) return null;
		
		if (musicFile.getName().endsWith(".mp3"))
		{
			Mp3File mp3File = new Mp3File(musicFile);
			Id3TagReader tagReader = mp3File.getTag();
			String artist = tagReader.getArtist();
			String title = tagReader.getTitle();
			String album = tagReader.getAlbum();
			// Each field falls back on its own, so a tag with only a title still keeps the stored
			// artist and album.
			if (artist==null) artist = source.artist;
			if (title==null) title = source.title;
			if (album==null) album = source.album;
			return new ScannedMusicInfo(source.id, artist, album, title, source.path, source.fileName, source.displayName, source.duration, source.size, 0, 0);
		}
		else if (musicFile.getName().endsWith(".wma") || musicFile.getName().endsWith(".wav"))
		{
			return new ScannedMusicInfo(source.id, source.artist, source.album, source.title, source.path, source.fileName, source.displayName, source.duration, source.size, 0, 0);
		}
		return null;
	}

	public static final LocalMusicInfo fromCursor(Cursor c)
	{
		// Every column is looked up by name, so the cursor's projection must include all eight.
		int id = c.getInt(c.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
		String artist = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
		String album = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
		String title = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
		String path = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
		String displayName = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
		long duration = c.getLong(c.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
		String size = c.getString(c.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE));
		return new LocalMusicInfo(id, artist, album, title, path, displayName, duration, size);
	}
}
