/*
 * Holds one row of the music table and loads it through the content resolver. fromIdResolver and
 * fromUriResolver run a query, read only the first row, and pass the cursor to fromCursor.
 * fromCursor looks each column up by name and turns the status text into a MusicStatus. Both
 * loaders return null when the query yields no cursor or no rows. Both close the cursor
 * themselves, so the returned object no longer depends on it.
 */
package com.telvefen.ddmusic.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class MarketMusicInfo implements BaseColumns {

	/**
	 * Resolves to the provider's musics path, mapped to the music_info table; with an id appended,
	 * the provider selects by muisc_id.
	 */
	public final static Uri CONTENT_URI = Uri.withAppendedPath(MarketProvider.CONTENT_URI, "musics");

	public static enum MusicStatus {
		NOT_DOWNLOAD("NOT_DOWNLOAD"),	//未下载
		DOWNLOADING("DOWNLOADING"),	//下载中
		DOWNLOAD_FAILED("DOWNLOAD_FAILED"),//下载失败
		DOWNLOADED("DOWNLOADED");	//下载完成
		
		/**
		 * Labels match the constant names, so the music_status text read in fromCursor converts
		 * back with valueOf.
		 */
		private String label;
		
		private MusicStatus(String label) {
			this.label = label;
		};

		public String getLabel() { return this.label; };
	}
	
	/**
	 * Value of the muisc_id column, which is also the id appended to item uris.
	 */
	public int musicId;
	public String musicName;
	public String musicSize;
	public String singer;
	public int validate;
	public String price;	
	/**
	 * Three quality variants (compress, common and highly) each keep a url, a local path, a size
	 * and a play time, all stored as text.
	 */
	public String fullCompressUrl;
	public String fullCompressPath;
	public String fullCompressSize;
	public String fullCompressPlaytime;
	public String fullCommonUrl;
	public String fullCommonPath;
	public String fullCommonSize;
	public String fullCommonPlaytime;
	public String fullHighlyUrl;
	public String fullHighlyPath;
	public String fullHighlySize;
	public String fullHighlyPlaytime;
	public MusicStatus status;
	
	/**
	 * Private, so instances come only from fromCursor.
	 */
	private MarketMusicInfo(int musicId, String musicName, String musicSize,
			String singer, int validate, String price,
			String fullCompressUrl, String fullCompressPath,
			String fullCompressSize, String fullCompressPlaytime,
			String fullCommonUrl, String fullCommonPath,
			String fullCommonSize, String fullCommonPlaytime,
			String fullHighlyUrl, String fullHighlyPath,
			String fullHighlySize, String fullHighlyPlaytime,
			MusicStatus status) {
		this.musicId = musicId;
		this.musicName = musicName;
		this.musicSize = musicSize;
		this.singer = singer;
		this.validate = validate;
		this.price = price;
		this.fullCompressUrl = fullCompressUrl;
		this.fullCompressPath = fullCompressPath;
		this.fullCompressSize = fullCompressSize;
		this.fullCompressPlaytime = fullCompressPlaytime;
		this.fullCommonUrl = fullCommonUrl;
		this.fullCommonPath = fullCommonPath;
		this.fullCommonSize = fullCommonSize;
		this.fullCommonPlaytime = fullCommonPlaytime;
		this.fullHighlyUrl = fullHighlyUrl;
		this.fullHighlyPath = fullHighlyPath;
		this.fullHighlySize = fullHighlySize;
		this.fullHighlyPlaytime = fullHighlyPlaytime;
		this.status = status;
	}
	
	public final static MarketMusicInfo fromIdResolver(ContentResolver resolver,int id) {
		MarketMusicInfo musicInfo = null;
		Cursor cursor = resolver.query(ContentUris.withAppendedId(CONTENT_URI, id), null, null, null, null);
		if( cursor != null ) {
			if( cursor.getCount() > 0 ) {
				// Only the first row is read; any further rows are ignored.
				cursor.moveToNext();
				musicInfo = MarketMusicInfo.fromCursor(cursor);
			}
			cursor.close();
		}
		return musicInfo;
	}

	/**
	 * Same flow as fromIdResolver but with a caller-given uri; a list uri yields whichever row the
	 * unsorted table query returns first.
	 */
	public final static MarketMusicInfo fromUriResolver(ContentResolver resolver,Uri uri) {
		MarketMusicInfo musicInfo = null;
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if( cursor != null ) {
			if( cursor.getCount() > 0 ) {
				cursor.moveToNext();
				musicInfo = MarketMusicInfo.fromCursor(cursor);
			}
			cursor.close();
		}
		return musicInfo;
	}
	
	public final static MarketMusicInfo fromCursor(Cursor cursor) {
		// Columns are found by name, so the projection's order does not matter, unlike in
		// DownloadLogInfo.fromCursor.
		int muisc_id = cursor.getInt(cursor.getColumnIndex("muisc_id"));
		String music_name = cursor.getString(cursor.getColumnIndex("music_name"));
		String music_size = cursor.getString(cursor.getColumnIndex("music_size"));
		String music_singer = cursor.getString(cursor.getColumnIndex("music_singer"));
		int music_validate = cursor.getInt(cursor.getColumnIndex("music_validate"));
		String music_price = cursor.getString(cursor.getColumnIndex("music_price"));
		String full_compress_url = cursor.getString(cursor.getColumnIndex("full_compress_url"));
		String full_compress_path = cursor.getString(cursor.getColumnIndex("full_compress_path"));
		String full_compress_size = cursor.getString(cursor.getColumnIndex("full_compress_size"));
		String full_compress_playtime = cursor.getString(cursor.getColumnIndex("full_compress_playtime"));
		String full_common_url = cursor.getString(cursor.getColumnIndex("full_common_url"));
		String full_common_path = cursor.getString(cursor.getColumnIndex("full_common_path"));
		String full_common_size = cursor.getString(cursor.getColumnIndex("full_common_size"));
		String full_common_playtime = cursor.getString(cursor.getColumnIndex("full_common_playtime"));
		String full_highly_url = cursor.getString(cursor.getColumnIndex("full_highly_url"));
		String full_highly_path = cursor.getString(cursor.getColumnIndex("full_highly_path"));
		String full_highly_size = cursor.getString(cursor.getColumnIndex("full_highly_size"));
		String full_highly_playtime = cursor.getString(cursor.getColumnIndex("full_highly_playtime"));
		String music_status = cursor.getString(cursor.getColumnIndex("music_status"));
		// A null status column means NOT_DOWNLOAD. Any other text must be a MusicStatus name, or
		// valueOf throws IllegalArgumentException.
		MusicStatus status = MusicStatus.NOT_DOWNLOAD;
		if( music_status != null ) {
			status = MusicStatus.valueOf(music_status);
		}
		return new MarketMusicInfo(muisc_id, music_name, music_size,
				music_singer, music_validate, music_price,
				full_compress_url, full_compress_path, full_compress_size, full_compress_playtime,
				full_common_url, full_common_path, full_common_size, full_common_playtime,
				full_highly_url, full_highly_path, full_highly_size, full_highly_playtime,
				status);
	}
}
