/*
 * Media scanner client for a single file. Once connected, it asks the activity's scanner to scan
 * the path. When the scan completes, it queries the returned URI, converts the first row to a
 * SongInfo and broadcasts it with the scanner-finish action. The scanner is disconnected after
 * every completion, whether or not a row was found.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient
{
	final MusicPlayerActivity activity;
	final String filePath;

	public MediaScanListener (MusicPlayerActivity activity, String filePath)
	{
		this.activity = activity;
		this.filePath = filePath;
	}

	public void onMediaScannerConnected ()
	{
		MusicPlayerActivity.getMediaScanner (activity).scanFile (filePath, null);
	}

	public void onScanCompleted (String path, Uri uri)
	{
		// 查询扫描到的媒体文件并广播结果
		Cursor cursor = activity.getContentResolver ().query (uri, null, null, null, null);
		// The cursor is closed on every path: by finally after a conversion, or in the else branch
		// when the query found no row.
		if (cursor != null && cursor.moveToNext ())
		{
			ScannedMusicInfo minfo;
			try
			{
				LocalMusicInfo lm = LocalMusicInfo.fromCursor (cursor);
				minfo = LocalMusicInfo.toScannedMusicInfo (lm);
			}
			finally
			{
				cursor.close ();
			}
			if (minfo != null)
			{
				SongInfo si = new SongInfo (minfo);
				Intent i = new Intent ("com.telvefen.ddmusic.player.SCANNER_FINISH");
				// Receivers must read the SongInfo under this exact extra key.
				i.putExtra ("com.telvefen.ddle.player.SCANNER_FINISH_DATA", si);
				activity.sendBroadcast (i);
			}
		}
		else if (cursor != null)
		{
			cursor.close ();
		}

		MusicPlayerActivity.getMediaScanner (activity).disconnect ();
	}
}
