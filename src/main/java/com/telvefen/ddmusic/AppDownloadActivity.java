/*
 * Shows the download screen: rows read from the MarketMusicInfo provider, split into a downloading
 * section and a downloaded section, each led by a header row with its count. onCreate builds the
 * views and the adapter over the items list, starts MusicService, registers an AppDownloadObserver
 * on the music URI and calls startLoadTask, which clears the list and starts a ListRefreshThread.
 * buildDownloadList, reached from outside through refreshMusicData, queries the provider on the
 * calling thread and hands the new rows to the UI thread. onResume binds PlayService and listens
 * for player events while playService is null, and onDestroy releases the observer, receiver and
 * binding. The static accessors give helper classes reach into the private fields.
 */
package com.telvefen.ddmusic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvefen.ddmusic.customerview.HeaderMenu;
import com.telvefen.ddmusic.listitem.IListItem;
import com.telvefen.ddmusic.player.IPlayService;
import com.telvefen.ddmusic.player.MusicService;
import com.telvefen.ddmusic.player.PlayService;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.util.ArrayList;

import unnamed.AppDownloadHandler;
import unnamed.AppDownloadObserver;
import unnamed.AppDownloadServiceConnection;
import unnamed.DownloadListAdapter;
import unnamed.DownloadListItem;
import unnamed.FinishActivityClickListener;
import unnamed.ListRefreshThread;
import unnamed.Logger;
import unnamed.MenuBarItem;
import unnamed.PlayerEventReceiver;
import unnamed.SubjectListItem;

public class AppDownloadActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ProgressBar loadingBar;
	private TextView noDataView;
	private ListView downloadList;
	private HeaderMenu headerMenu;
	/**
	 * This is the same list object the adapter was built with, so it is changed in place with
	 * clear and addAll and followed by notifyDataSetChanged, never replaced.
	 */
	private ArrayList<IListItem> items;
	private DownloadListAdapter adapter;

	private ContentResolver resolver;
	private ContentObserver observer;

	private AppDownloadServiceConnection serviceConnection;
	private IPlayService playService;
	private PlayerEventReceiver receiver;
	/**
	 * Static, so it is shared by every instance; onCreate sets it to true and setActive lets other
	 * code change it.
	 */
	private static boolean active = false;
	private String action = null;
	/**
	 * Static, holding the last ListRefreshThread started by startLoadTask; getDataThread and
	 * setDataThread let other code read or reset it.
	 */
	private static Thread dataThread;
	/**
	 * The same handler is given to the adapter and to the content observer.
	 */
	private Handler handler = new AppDownloadHandler(this);

	/**
	 * Static accessors such as this one take the activity as an argument so helper classes can
	 * read or set its private fields.
	 */
	public static ProgressBar getLoadingBar(AppDownloadActivity adActivity) {
		return adActivity.loadingBar;
	}

	public static IPlayService setPlayService(AppDownloadActivity adActivity,
			IPlayService playService) {
		return adActivity.playService = playService;
	}

	public static Thread setDataThread(Thread dataThread) {
		return AppDownloadActivity.dataThread = dataThread;
	}

	/**
	 * Full reload: the visible list is emptied and notified first, then a new ListRefreshThread is
	 * started.
	 */
	public static void reloadData(AppDownloadActivity adActivity) {
		adActivity.startLoadTask();
	}

	public static IPlayService getPlayService(AppDownloadActivity adActivity) {
		return adActivity.playService;
	}

	public static boolean setActive(boolean active) {
		return AppDownloadActivity.active = active;
	}

	public static DownloadListAdapter getAdapter(AppDownloadActivity adActivity) {
		return adActivity.adapter;
	}

	public static ArrayList getItems(AppDownloadActivity adActivity) {
		return adActivity.items;
	}

	public static ListView getDownloadList(AppDownloadActivity adActivity) {
		return adActivity.downloadList;
	}

	public static TextView getNoDataView(AppDownloadActivity adActivity) {
		return adActivity.noDataView;
	}

	public static Handler getHandler(AppDownloadActivity adActivity) {
		return adActivity.handler;
	}

	public static Thread getDataThread() {
		return AppDownloadActivity.dataThread;
	}

	/**
	 * Rebuilds from the provider without emptying the list first; the query runs on the caller's
	 * thread, and only the swap into items is posted to the UI thread.
	 */
	public static void refreshMusicData(AppDownloadActivity adActivity) {
		adActivity.buildDownloadList();
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Header bar with a single back item whose click goes to FinishActivityClickListener; the
	 * spacer width is set before the item is added.
	 */
	private void initHeaderMenu() {
		headerMenu = (HeaderMenu) findViewById(R.id.appMainMenu);
		headerMenu.setSpacerWidth(65);
		headerMenu.addItem(new MenuBarItem(headerMenu,
				R.drawable.goback_unselected, R.drawable.goback_selected,
				R.string.goback, 0.0F));
		headerMenu.addSpacer(0.0F);
		headerMenu.setOnItemClickListener(new FinishActivityClickListener(this));
	}

	/**
	 * Synchronized on the activity so two rebuilds cannot interleave. Rows whose status is neither DOWNLOADING nor
	 * DOWNLOADED are left out. Example: 2 downloading and 3 downloaded rows give 7 items: header,
	 * 2 rows, header, 3 rows.
	 */
	private synchronized void buildDownloadList() {

		Logger.verbose("AppDownloadActivity",
				"AppDownloadActivity: initMusicDownloadData()");
		ArrayList<DownloadListItem> downloadingList = new ArrayList<DownloadListItem>();
		ArrayList<DownloadListItem> downloadedList = new ArrayList<DownloadListItem>();
		int downloadingCount = 0;
		int downloadedCount = 0;

		// No projection, selection or sort order, so every row is read in the provider's default
		// order.
		Cursor cursor = resolver.query(MarketMusicInfo.CONTENT_URI, null, null,
				null, null);

		// A null cursor leaves both counts at 0, so the list ends up with only the placeholder
		// header.
		if (cursor != null) {
			try {
			// On a fresh cursor moveToNext moves to the first row; false means the table has no
			// rows.
			if (cursor.moveToNext()) {
				do {
					MarketMusicInfo info = MarketMusicInfo.fromCursor(cursor);
					if (info == null) {
						Logger.verbose("AppDownloadActivity",
								"initMusicDownloadData: musicinfo is null.");
						// In a do-while, continue jumps to the loop condition, so moveToNext still
						// advances past the unreadable row.
						continue;
					}
					DownloadListItem item = new DownloadListItem(info);
					if (info.status.equals(MarketMusicInfo.MusicStatus.DOWNLOADING)) {
						downloadingList.add(item);
						downloadingCount++;
					} else if (info.status
							.equals(MarketMusicInfo.MusicStatus.DOWNLOADED)) {

						downloadedList.add(item);
						downloadedCount++;
					}
				} while (cursor.moveToNext());
			}
			} finally {
				cursor.close();
			}
		}

		// The shared list changes on the UI thread only, together with its notify, so the ListView
		// never sees a count it was not told about.
		final ArrayList<IListItem> items = new ArrayList<IListItem>();
		synchronized (items) {

			items.clear();
			if (downloadingCount > 0) {
				SubjectListItem subjectItem = new SubjectListItem(
						String.format(
								"%s ( %d )",
								getText(R.string.text_downloading),
								Integer.valueOf(downloadingCount)));
				items.add(subjectItem);
				items.addAll(downloadingList);
			}

			if (downloadedCount > 0) {
				SubjectListItem subjectItem = new SubjectListItem(
						String.format(
								"%s ( %d )",
								getText(R.string.downloadover),
								Integer.valueOf(downloadedCount)));
				items.add(subjectItem);
				items.addAll(downloadedList);
			}
			// Nothing was added, so one header with the downloading title and a count of 0 is
			// shown; the list is never empty after a rebuild.
			if (items.size() == 0) {
				SubjectListItem subjectItem = new SubjectListItem(
						String.format(
								"%s ( %d )",
								getText(R.string.text_downloading),
								Integer.valueOf(downloadingCount)));
				items.add(subjectItem);
			}
		}
		downloadingList.clear();
		downloadedList.clear();
		// Inside the runnable, items is the local list just built, while
		// AppDownloadActivity.this.items is the field the adapter reads.
		runOnUiThread(new Runnable() {
			public void run() {
				AppDownloadActivity.this.items.clear();
				AppDownloadActivity.this.items.addAll(items);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shares the activity monitor with buildDownloadList, so it waits while a rebuild holds the
	 * lock. It notifies the adapter directly, so callers need to be on the UI thread.
	 */
	private synchronized void startLoadTask() {
		Logger.verbose("AppDownloadActivity",
				"AppDownloadActivity: loadDataTask()");
		items.clear();
		adapter.notifyDataSetChanged();

		Thread thread = new ListRefreshThread(this);
		// The new thread is also stored in the static dataThread, so getDataThread returns it.
		dataThread = thread;
		thread.start();

	}

	/**
	 * Tapping the no-data text broadcasts action_category_net and closes this screen; clicks on
	 * other views are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lstNoData:
			Intent intent = new Intent();
			intent.setAction("action_category_net");
			sendBroadcast(intent);
			finish();
			break;
		}
	}

	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.app_download_activity);

		action = getIntent().getAction();
		if (action == null) {

		}
		resolver = getContentResolver();
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		noDataView = (TextView) findViewById(R.id.lstNoData);
		noDataView.setOnClickListener(this);
		initHeaderMenu();

		// items and the adapter must exist before startLoadTask below, which clears the one and
		// notifies the other.
		items = new ArrayList<IListItem>();
		downloadList = (ListView) findViewById(R.id.downloadList);
		downloadList.setOnItemClickListener(this);
		// The adapter is handed the items list itself and the activity's handler.
		adapter = new DownloadListAdapter(this, null, 0, handler, items);
		downloadList.setAdapter(adapter);

		startService(new Intent(this, MusicService.class));

		// Passing true means changes to URIs under CONTENT_URI also reach the observer.
		getContentResolver().registerContentObserver(
				MarketMusicInfo.CONTENT_URI, true,
				observer = new AppDownloadObserver(this, handler));

		active = true;

		// The first load is started before the loading bar and the list are made visible.
		startLoadTask();

		loadingBar.setVisibility(View.VISIBLE);
		downloadList.setVisibility(View.VISIBLE);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Releases the observer and receiver first. A non-null playService is then taken as the sign
	 * that the service is bound. In that case MusicService is stopped unless the playback state is
	 * 1000 or 1005, and the connection is unbound.
	 */
	protected void onDestroy() {

		if (observer != null) {

			getContentResolver().unregisterContentObserver(observer);

			observer = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (playService != null) {

			try {
				// the music service keeps running in states 1000 and 1005
				if (playService.getPlaybackState() != 1000
						&& playService.getPlaybackState() != 1005)
					stopService(new Intent(this, MusicService.class));
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// serviceConnection is the object handed to bindService in onResume.
			unbindService(serviceConnection);
			serviceConnection = null;

			playService = null;
		}
		super.onDestroy();

	}

	/**
	 * position indexes items directly, header rows included; only DownloadListItem rows open the
	 * player, so header taps do nothing.
	 */
	public void onItemClick(AdapterView list, View view, int position, long id) {
		IListItem item = items.get(position);
		if (item instanceof DownloadListItem) {
			Intent intent = new Intent(this, MusicPlayerActivity.class);
			intent.putExtra("data_music_play_id",
					((DownloadListItem) item).musicId);
			intent.setAction("action_music_play");
			// REORDER_TO_FRONT brings a running MusicPlayerActivity forward instead of creating
			// another.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * The setup runs on every resume while playService is still null: a PlayerEventReceiver is
	 * registered for the eight player events and PlayService is bound with BIND_AUTO_CREATE.
	 */
	protected void onResume() {
		super.onResume();
		if (playService == null) {
			Logger.verbose("abc", "regist receiver");
			receiver = new PlayerEventReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.telvefen.ddmusic.music.EVENT_START");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_PAUSE");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_PREV");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_NEXT");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_STOP");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_END_PLAY");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_ERROR");
			filter.addAction("com.telvefen.ddmusic.music.EVENT_DESTROYED");
			registerReceiver(receiver, filter);

			Intent serviceIntent = new Intent(this, PlayService.class);
			serviceConnection = new AppDownloadServiceConnection(this);
			bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			// MusicService is started here as well as in onCreate.
			startService(new Intent(this, MusicService.class));
		}
	}

}
