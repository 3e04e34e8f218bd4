/*
 * Keeps the music_scan SQLite table as a copy of music records from the external MediaStore.
 * createTable creates it if absent, syncMusicScan empties and refills it from MediaStore in one
 * transaction, updateMusicInfo rewrites its rows from a join with music_info, and queryAllMusic
 * reads it back. syncMusicScan and updateMusicInfo run their transactions synchronized on the
 * database object, so those two never run at once on the same object. findRingtone reads
 * MediaStore directly and doesn't touch the table.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicScanDao {
	
	/**
	 * Column names shared by createTable, insertMusic and updateMusic; the raw join in
	 * updateMusicInfo spells its own names.
	 */
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_ARTIST = "artist";
	private static final String COLUMN_ALBUM = "album";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_PATH = "path";
	private static final String COLUMN_FILENAME = "filename";
	private static final String COLUMN_DISPLAY_NAME = "display_name";
	private static final String COLUMN_DURATION = "duration";
	private static final String COLUMN_SIZE = "size";
	private static final String COLUMN_BITRATE = "bitrate";
	
	public static final void createTable(SQLiteDatabase db) {
        StringBuilder colBuilder = new StringBuilder();
        
        // _id is the primary key, so inserting an id already present fails and db.insert returns
        // -1.
        colBuilder.append(COLUMN_ID).append(" INTEGER PRIMARY KEY, ");
        colBuilder.append(COLUMN_ARTIST).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_ALBUM).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_TITLE).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_PATH).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_FILENAME).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_DISPLAY_NAME).append(" TEXT, ");
        colBuilder.append(COLUMN_DURATION).append(" LONG NOT NULL, ");
        colBuilder.append(COLUMN_SIZE).append(" TEXT NOT NULL, ");
        colBuilder.append(COLUMN_BITRATE).append(" LONG ");
        
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (%s);", 
                "music_scan", colBuilder.toString()));
	}
	
	
	public static void syncMusicScan(Context context, SQLiteDatabase db) {
	    // find and scan sdcard
        ContentResolver cr= context.getContentResolver();
        
        // Keeps only rows whose IS_MUSIC flag is nonzero.
        String strIsMusic = String.format(" %s != 0 ", MediaStore.Audio.Media.IS_MUSIC);
        
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, strIsMusic, null, null);
        
        // Records paths already inserted so a path reported twice by MediaStore is stored once;
        // only presence of a key is checked.
        final HashMap<String, Integer> localSet = new HashMap<String, Integer>();
        
        // A null cursor leaves the existing table contents untouched.
        if (c != null) {
            
            synchronized (db) {
                db.beginTransaction();
                try {
                    // Clearing inside the same transaction means a failure part-way rolls back to
                    // the old contents rather than leaving the table empty.
                    clearMusicScan(db);
                    
                    while (c.moveToNext()) {
                        LocalMusicInfo localMusicInfo = LocalMusicInfo.fromCursor(c);
                        // Rows LocalMusicInfo can't build, or whose path was already seen, are
                        // skipped.
                        if (localMusicInfo != null && localSet.get(localMusicInfo.path) == null) {
                            localSet.put(localMusicInfo.path, 1);
                            ScannedMusicInfo sqliteMusicInfo = LocalMusicInfo.toScannedMusicInfo(localMusicInfo);
                            if (sqliteMusicInfo != null) {
                                insertMusic(db, sqliteMusicInfo);
                            }
                        }
                    }
                    
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                localSet.clear();
            }
            
            c.close();
        }
	}
	
	
	/**
	 * Deletes every row and returns how many were removed.
	 */
	public static int clearMusicScan(SQLiteDatabase db) {
	    
	    return db.delete("music_scan", null, null);
	}
	
	
    public static long insertMusic(SQLiteDatabase db, ScannedMusicInfo musicItem) {

        final ContentValues values = new ContentValues(9);

        values.put(COLUMN_ID, musicItem.id);
        values.put(COLUMN_ARTIST, musicItem.artist);
        values.put(COLUMN_ALBUM, musicItem.album);
        values.put(COLUMN_TITLE, musicItem.title);
        values.put(COLUMN_PATH, musicItem.path);
        values.put(COLUMN_FILENAME, musicItem.fileName);
        values.put(COLUMN_DISPLAY_NAME, musicItem.displayName);
        values.put(COLUMN_DURATION, musicItem.duration);
        values.put(COLUMN_SIZE, musicItem.size);
        values.put(COLUMN_BITRATE, musicItem.bitrate);
        
        return db.insert("music_scan", null, values);
    }
    
    public static long updateMusic(SQLiteDatabase db, ScannedMusicInfo musicItem) {

        final ContentValues values = new ContentValues(9);
        // The id is formatted straight into the where clause with %d, so no selection arguments
        // are passed.
        String where = String.format(" %s = %d ", COLUMN_ID, musicItem.id);

        values.put(COLUMN_ARTIST, musicItem.artist);
        values.put(COLUMN_ALBUM, musicItem.album);
        values.put(COLUMN_TITLE, musicItem.title);
        values.put(COLUMN_PATH, musicItem.path);
        values.put(COLUMN_FILENAME, musicItem.fileName);
        values.put(COLUMN_DISPLAY_NAME, musicItem.displayName);
        values.put(COLUMN_DURATION, musicItem.duration);
        values.put(COLUMN_SIZE, musicItem.size);
        values.put(COLUMN_BITRATE, musicItem.bitrate);
        
        // Returns the number of rows changed, widened to long.
        return db.update("music_scan", values, where, null);
    }
    
    public static void updateMusicInfo(Context context, SQLiteDatabase db) {
        // Pairs each music_scan row with music_info rows whose full_highly_path equals its path
        // and builds a ScannedMusicInfo from each joined row.
        Cursor c = db.rawQuery("select _id,music_singer,album, music_name, path, filename, display_name, duration, size, bitrate from music_scan, music_info where full_highly_path = path",null);
        if( c!= null ) {
            synchronized (db) {
                db.beginTransaction();
                try {
                    while ( c.moveToNext() ) {
                        // Numeric columns are read as strings and parsed, so a null or non-numeric
                        // id, duration or bitrate throws and the transaction rolls back.
                        ScannedMusicInfo musicInfo = new ScannedMusicInfo(Integer.parseInt(c.getString(c.getColumnIndex("_id"))),
                                c.getString(c.getColumnIndex("music_singer")),
                                c.getString(c.getColumnIndex("album")),
                                c.getString(c.getColumnIndex("music_name")),
                                c.getString(c.getColumnIndex("path")),
                                c.getString(c.getColumnIndex("filename")),
                                c.getString(c.getColumnIndex("display_name")),
                                Long.parseLong(c.getString(c.getColumnIndex("duration"))),
                                c.getString(c.getColumnIndex("size")),
                                Integer.parseInt(c.getString(c.getColumnIndex("bitrate"))), 0);
                        updateMusic(db,musicInfo);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // The cursor closes in the finally, after the transaction ends, even on
                    // failure.
                    c.close();
                }
            }
        }
    }
    
    public static LocalMusicInfo findRingtone(Context context) {
        final ContentResolver cr =  context.getContentResolver();
        String strIsRingtone = String.format(" %s != 0 ", MediaStore.Audio.Media.IS_RINGTONE);
        
        Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, strIsRingtone, null, null);
        
        LocalMusicInfo localInfo = null;
        
        // keeps the last matching record
        if (c != null) {
            
            while (c.moveToNext()) {
                localInfo = LocalMusicInfo.fromCursor(c);
            }
            
            c.close();
        }
        
        // Null when the query yields no cursor, no ringtone rows, or the last row can't be built.
        return localInfo;
    }
    
    /**
     * Returns null only when the query yields no cursor. An empty table gives an empty list, and
     * elements are ScannedMusicInfo built with flag 0.
     */
    public static ArrayList queryAllMusic(SQLiteDatabase db) {
        
        // Null columns, selection and ordering read every column of every row in the table's
        // default order.
        Cursor c = db.query("music_scan", null, null,
                null, null, null, null);
        
        ArrayList array = null;
        
        if (c != null) {
            array = new ArrayList();
            
            while (c.moveToNext()) {
                array.add(ScannedMusicInfo.fromCursor(c, 0));
            }
            
            c.close();
        }
        
        return array;
    }
	
}
