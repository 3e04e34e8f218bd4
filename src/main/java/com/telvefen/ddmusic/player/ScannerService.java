/*
 * Rescans device music into the app database and keeps one app ringtone registered. onStart
 * records the intent action and the target playlist, then startScan removes ringtone rows from the
 * media store and asks the system to rescan external storage. If that request is refused,
 * synchronize runs at once. synchronize syncs the database, inserts the ringtone again as the
 * default, broadcasts SCANNER_FINISH and stops the service. onCreate registers scanReceiver for
 * scanner start and finish broadcasts, and onDestroy removes it.
 */
package com.telvefen.ddmusic.player;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.io.File;

import unnamed.LocalMusicInfo;
import unnamed.Logger;
import unnamed.MusicScanDao;
import unnamed.MusicTable;
import unnamed.ScanReceiver;
import unnamed.ScannerBinder;
import unnamed.StoreDatabase;

public class ScannerService extends Service
{
	private ScannerBinder binder = new ScannerBinder(this);
    private String action;
    private int playlistId;
    /**
     * Columns to request when querying the media store for audio.
     */
    public static final String[] PROJECTION = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
    };
    /**
     * state is assigned in this order during one run: 1006 in onCreate, 1005 in onStart, 1000 in
     * startScan, 1003 and 1004 around synchronizeDatabase, and 1009 in synchronize. setState lets
     * other code overwrite it.
     */
    private int state = 1008;
    private File mediaDirectory;
    private String scanPath = "";
    private ScanReceiver scanReceiver;
    private LocalMusicInfo scanTarget;

    public static int setState(ScannerService scanner, int state) {
    	scanner.state = state;
    	return state;
    }

    public ScannerService() {
    	scanReceiver = new ScanReceiver(this);
    }

	public void startScan(){
		Logger.verbose("ScannerService", "startScan()");
		// The ringtone found here is kept in scanTarget so that insertRingtone can register it
		// again after the rescan.
		scanTarget = MusicScanDao.findRingtone(this);
		if(scanTarget != null)
		{
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(scanTarget.path);
			// Formats to " is_ringtone = 1 ", which deletes every row flagged as a ringtone under
			// that path's content URI.
			String whereClause = String.format(" %s = %s ", 
					MediaStore.Audio.Media.IS_RINGTONE, 1);
			getContentResolver().delete(uri, whereClause, null);
		}
		state = 1000;

		// mediaDirectory is set in onStart, so startScan must only run after onStart.
		Uri sdStorage = Uri.fromFile(mediaDirectory);
		try {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, sdStorage));
		} catch (SecurityException e) {
			// Android 4.4 and later refuse this broadcast to apps and keep the media store current
			// themselves, so no SCANNER_FINISHED follows: the media store is read now.
			synchronize();
		}
	}

	/**
	 * Adds the scanTarget file to the media store as a ringtone-only entry and makes the new row
	 * the default ringtone; it does nothing if no ringtone was found.
	 */
	public void insertRingtone() {
		if(scanTarget != null)
		{
			File ringtone = new File(scanTarget.path);

			ContentValues cv = new ContentValues();  
			cv.put(MediaStore.MediaColumns.DATA, ringtone.getAbsolutePath());  
			cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");  
			cv.put(MediaStore.MediaColumns.TITLE, scanTarget.title);  
			cv.put(MediaStore.MediaColumns.DISPLAY_NAME, scanTarget.displayName);  
			cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
			cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
			cv.put(MediaStore.Audio.Media.IS_ALARM, false);  
			cv.put(MediaStore.Audio.Media.IS_MUSIC, false);  

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());  

			Uri newUri = this.getContentResolver().insert(uri, cv);  
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		}
	}
	
	/**
	 * The database is synchronized before the ringtone is reinserted. The finish broadcast is sent
	 * before the service stops itself.
	 */
	public void synchronize() {
		Logger.verbose("ScannerService", "synchronization()");
		synchronizeDatabase();
		insertRingtone();
		
		state = 1009;
		sendBroadcast(new Intent("com.telvefen.ddmusic.player.SCANNER_FINISH"));
		stopService(new Intent(this, ScannerService.class));
	}
	
	/**
	 * Opens a writable database and runs the scan sync and info update, then copies the results
	 * into playlist 1 when the start intent had no action, or into playlistId otherwise. If any
	 * step throws, the database is not closed and state stays at 1003.
	 */
	public void synchronizeDatabase() {
		Logger.verbose("ScannerService", "synchronizationDatabase()");
		
		state = 1003;
		StoreDatabase storeDb = new StoreDatabase(this);
		SQLiteDatabase db = storeDb.getWritableDb();
		
		MusicScanDao.syncMusicScan(this, db);
		MusicScanDao.updateMusicInfo(this, db);
		if(action == null) {
			MusicTable.copyFromScan(this, db, 1, true);
		}else {
			MusicTable.copyFromScan(this, db, playlistId, true);
		}
		db.close();
		state = 1004;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override
	public void onCreate(){
		Logger.verbose("ScannerService", "onCreate()");
		super.onCreate();
		state = 1006;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		// The scanner broadcasts carry file: URIs, and an IntentFilter without a data scheme would
		// not match intents that have data.
		filter.addDataScheme("file");
		registerReceiver(scanReceiver, filter);
		
		// playlistId stays -1 until onStart reads the extra.
		playlistId = -1;
	}
	
	@Override
	public void onDestroy(){
		if(scanReceiver != null){
			unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId){
		Logger.verbose("ScannerService", "onStart()");
		state = 1005;
		// intent must be non-null. A missing playlist extra gives -1.
		action = intent.getAction();
        playlistId = intent.getIntExtra("comledian.ddmusic.player.PLAYLIST", -1);
        mediaDirectory = Environment.getExternalStorageDirectory();
        startScan();
	}

	/**
	 * Empty interface nested in the service.
	 */
	public static interface IScannerService
	{
	}
}
