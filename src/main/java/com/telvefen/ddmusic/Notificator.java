/*
 * Posts and cancels status bar notifications for downloads and music playback through one shared
 * NotificationManager. Download notifications use a RemoteViews layout and, from API 26 on, are
 * rebuilt on the "download" channel by onDownloadChannel. Now-playing and paused notifications are
 * built through withEventInfo on the "player" channel. Progress notifications are keyed by the
 * hash of the package name, so cancelNotificationByTag can remove them, and completed downloads by
 * an id derived from downloadId. Both playback states share NOTIFY_NOW_PLAYING, so each replaces
 * the other.
 */
package com.telvefen.ddmusic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.telvefen.ddmusic.download.DownloadInfo;

import unnamed.Logger;
import unnamed.SongInfo;

/**
 * 通知显示机制.
 */
public class Notificator {
	/**
	 * Created on the first getInstance call; the context passed then is the one every later
	 * notification uses.
	 */
	private static Notificator instance = null; 
			
	private final NotificationManager notificationManager;
	private final Context context;
	
	private Notificator(Context context){
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static Notificator getInstance(Context context){
		// Later calls ignore their context argument once the instance exists.
		if(instance == null)
			instance = new Notificator(context);
		return instance;
	}
	
	public void cancelNotification(int uniqueNotificationId) {
		notificationManager.cancel(uniqueNotificationId);
	}

	public void showDownloadComplete(final DownloadInfo downloadInfo) {
		Logger.verbose("Notificator","notification download complete");
		// Completed-download ids are downloadId + 100, plus 10000 more for type "M"; for example,
		// id 5 of type "M" gives 10105, and of any other type 105.
		int notifyId = downloadInfo.downloadId + 100;
		if(downloadInfo.type.equals("M"))
			notifyId += 10000;
		// show notification
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_install_complete;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();

		RemoteViews contentView = new RemoteViews(getClass().getPackage().getName(), R.layout.status_bar_latest_event);
		contentView.setTextViewText(R.id.title, downloadInfo.appName);
		if(downloadInfo.type.equals("P")){
			
		}
		Time time = new Time();
		time.set(notification.when);
		// Shows the post time as 24-hour hours and minutes, e.g. "14:05".
		contentView.setTextViewText(R.id.time, time.format("%H:%M"));
		contentView.setImageViewResource(R.id.icon, notification.icon);
		notification.contentView = contentView;
		
		// intent for notification
		Intent completeIntent = new Intent("action_music_play");
		completeIntent.putExtra("data_music_play_id",downloadInfo.downloadId);
		completeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		completeIntent.setClass(context, MusicPlayerActivity.class);
		// Using downloadId as the request code gives each completed download its own
		// PendingIntent, so its extra is not overwritten by another download's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, downloadInfo.downloadId, completeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		// Completion plays the default sound; progress notifications set no defaults and stay
		// silent.
		notification.defaults = Notification.DEFAULT_SOUND;
		notificationManager.notify(notifyId, onDownloadChannel(notification));
	}

	public void showDownloadProgress(final DownloadInfo downloadInfo, int progress) {
		// downloadSize * progress / totalSize is computed in double and then cast to int; with 512
		// of 1024 bytes and progress 100 this gives 50, shown as "50%".
		int downloadedPercent = (int)((downloadInfo.downloadSize * (1.0 * progress)) / downloadInfo.totalSize);
		// The same key is used by cancelNotificationByTag, so the package name passed there must
		// match this one.
		int notifyId = hashTag(downloadInfo.packageName);	
		// show notification
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(getClass().getPackage().getName(), R.layout.status_bar_progress_bar);
		contentView.setTextViewText(R.id.title, downloadInfo.appName);
		// progress is passed as the bar's maximum and downloadedPercent as its current value.
		contentView.setProgressBar(R.id.progress_bar, progress, downloadedPercent, false);
		contentView.setTextViewText(R.id.progress_text, Integer.toString(downloadedPercent) + "%");
		contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
		notification.contentView = contentView;
		
		// intent for notification
		Intent completeIntent = new Intent(context, AppDownloadActivity.class);
		// Every progress notification shares request code 0; FLAG_UPDATE_CURRENT makes them reuse
		// one PendingIntent to AppDownloadActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	completeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = contentIntent;
		 
		notificationManager.notify(notifyId, onDownloadChannel(notification));
	}

	public void showNowPlaying(final SongInfo songInfo) {
		Notification nowPlaying = new Notification();
		nowPlaying.icon = R.drawable.notify_logo;
		nowPlaying.flags = Notification.FLAG_ONGOING_EVENT;
		nowPlaying.tickerText = songInfo.toString();
		
		Intent intent = new Intent(context, MusicPlayerActivity.class);
		intent.setAction("action_music_play");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nowPlaying = withEventInfo(nowPlaying, context.getString(R.string.app_name), 
				context.getString(R.string.text_notify_playing, songInfo.toString()), pendingIntent);
		// Posting under the shared id replaces any paused notification that is showing.
		notificationManager.notify(NOTIFY_NOW_PLAYING, nowPlaying);
	}

	public void cancelNotificationByTag(String packageName){
		int notifyId = hashTag(packageName);
		notificationManager.cancel(notifyId);
	}
	
	/**
	 * The id is String.hashCode, so two package names with equal hash codes share, and cancel, the
	 * same notification.
	 */
	public int hashTag(String tag){
		return tag.hashCode();
	}
	
	public void showPaused(SongInfo songInfo) {
		Notification notification = new Notification();
		notification.icon = R.drawable.notify_logo;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = songInfo.toString();
		
		Intent intent = new Intent(context, MusicPlayerActivity.class);
		intent.setAction("action_music_play");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = withEventInfo(notification, context.getString(R.string.app_name), 
				context.getString(R.string.text_notify_pause, songInfo.toString()), pendingIntent);
		// Uses the same id as showNowPlaying, so paused and playing swap in place.
		notificationManager.notify(NOTIFY_NOW_PLAYING, notification);
	}
	
	/**
	 * Builds the notification with its title, text and tap intent (what setLatestEventInfo did before
	 * API 23), keeping the icon, ticker and ongoing flag set on base. Since API 26 it needs a channel.
	 */
	private Notification withEventInfo(Notification base, String title, String text, PendingIntent intent) {
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves it in place, so calling this on every
			// update is harmless.
			notificationManager.createNotificationChannel(new NotificationChannel(PLAYER_CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(PLAYER_CHANNEL);
		}
		return builder.setSmallIcon(base.icon).setTicker(base.tickerText)
				.setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	// Downloads

	/**
	 * Since API 26 a notification shows only on a channel: rebuilds the download notification on
	 * the "download" channel with its icon, custom view, tap intent, flags and sound.
	 */
	private Notification onDownloadChannel(Notification n) {
		// Before API 26 the notification is posted as built, with no channel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return n;
		notificationManager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL,
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(context, DOWNLOAD_CHANNEL).setSmallIcon(n.icon)
				.setWhen(n.when != 0 ? n.when : System.currentTimeMillis()).setCustomContentView(n.contentView)
				.setContentIntent(n.contentIntent).setDefaults(n.defaults).setOnlyAlertOnce(true)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).build();
	}

	private static final String DOWNLOAD_CHANNEL = "download";
	private static final int NOTIFY_NOW_PLAYING = 900000001;
	private static final String PLAYER_CHANNEL = "player";
}
