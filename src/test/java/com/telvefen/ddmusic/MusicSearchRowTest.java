/*
 * Exercises the action buttons on one online song row of the search screen: audition and stop,
 * download through to ringtone and delete, a failed download, a download or collect that needs a
 * login, and collecting while offline. setUp starts the store server and binds a real PlayService
 * object to the application, so the activity's bindService reaches the same instance the
 * assertions read. It gives every media source a fixed duration, searches for rain and keeps the
 * row for position 1. bind() drains the main looper and rebinds position 1, so each check reads
 * what the adapter would draw after the latest events. The static helpers at the end simulate a
 * finished download, a MediaStore audio table and a logged-in account.
 */
package com.telvefen.ddmusic;

import static com.telvefen.ddmusic.MusicSearchListViewActivityTest.items;
import static com.telvefen.ddmusic.MusicSearchListViewActivityTest.open;
import static com.telvefen.ddmusic.MusicSearchListViewActivityTest.search;
import static com.telvefen.ddmusic.MusicSearchListViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.ddmusic.download.DownloadService;
import com.telvefen.ddmusic.player.PlayService;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.DdstoreRequests;
import unnamed.MusicCollect;
import unnamed.JsonUtils;
import unnamed.OnlineMusicInfo;
import unnamed.Md5Hasher;
import unnamed.MusicListCategoryItem;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

/**
 * The buttons of an online song row on the search screen ("rain": row 1 is song 1001), against the
 * stand-in and the real PlayService; rows redraw as the list does, by binding again.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchRowTest {

	Application app;
	PlayService service;
	MusicSearchListViewActivity a;
	ListView list;
	/**
	 * View of list position 1. bind() hands it back to getView as the convertView, so the adapter
	 * may reuse it rather than inflate a new one.
	 */
	View row;

	@Before
	public void setUp() throws Exception {
		StoreStub.start();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(PlayService.class);
		// Robolectric answers bindService for this component with the binder of the service object
		// created above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
				service.onBind(new Intent(app, PlayService.class)));
		// Every data source reports a 5000 ms duration and no preparation delay, so the shadow
		// media player can start playback of any URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		a = open();
		search(a, "rain", 5);
		list = a.findViewById(R.id.listViewClassification);
		row = bind();
	}

	View bind() {
		// Posted updates are run first, so the rebound row reflects them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list.getAdapter().getView(1, row, list);
	}

	/**
	 * True only for VISIBLE; both GONE and INVISIBLE count as not shown.
	 */
	boolean shown(int id) {
		return bind().findViewById(id).getVisibility() == View.VISIBLE;
	}

	int background(int id) {
		// Returns the resource id that the background drawable was created from, so it can be
		// compared with R.drawable ids.
		return shadowOf(bind().findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void auditionPlaysTheRowInTheListAndStopStops() throws Exception {
		row.findViewById(R.id.btnAudition).performClick();
		// Audition swaps the audition button for stop once the service is playing the row's
		// compressUrl.
		waitFor(() -> shown(R.id.btnStop) && !shown(R.id.btnAudition));
		assertEquals(1000, service.getPlaybackState());
		assertEquals(((MusicListCategoryItem) items(a).get(1)).musicInfo.compressUrl, service.getCurrentTrack().filePath);
		assertEquals(0xffffff00, ((TextView) row.findViewById(R.id.musicName)).getCurrentTextColor());

		// Stop restores the audition button and leaves the service in the state it reports after a
		// stop.
		row.findViewById(R.id.btnStop).performClick();
		waitFor(() -> shown(R.id.btnAudition) && !shown(R.id.btnStop));
		assertEquals(1001, service.getPlaybackState());
	}

	@Test
	public void downloadStartsTheServiceThenTheRowFollowsItToDownloadedRingtoneAndDelete() throws Exception {
		row.findViewById(R.id.btnDownload).performClick();
		Intent started;
		do {
			// Other services may have been started first, so intents are taken off the
			// started-service queue until one names DownloadService.
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(DownloadService.class.getName()));
		// The download is identified by the song's content URI, with id 1001 appended, and it
		// carries a download directory extra.
		assertEquals(ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, 1001), started.getData());
		assertNotNull(started.getStringExtra("DOWNLOAD_DIR"));
		// The download button is disabled while the download runs.
		waitFor(() -> !bind().findViewById(R.id.btnDownload).isEnabled());

		File file = downloaded(1001);
		// After the completion event, the row shows delete and ringtone and hides download.
		waitFor(() -> shown(R.id.btnDelete) && shown(R.id.btnRing) && !shown(R.id.btnDownload));

		// Registers Media under the media authority, so the ringtone code's insert returns
		// Media.RINGTONE.
		Robolectric.setupContentProvider(Media.class, "media");
		row.findViewById(R.id.btnRing).performClick();
		assertEquals(a.getString(R.string.msg_set_ringtone_success), ShadowToast.getTextOfLatestToast());
		// The system ringtone setting now holds the URI that Media.insert returned.
		assertEquals(Media.RINGTONE.toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

		row.findViewById(R.id.btnDelete).performClick();
		// button1 is the positive button of the delete confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitFor(() -> shown(R.id.btnDownload) && !shown(R.id.btnDelete));
		assertFalse(file.exists());
	}

	@Test
	public void aFailedDownloadPutsTheRowBackToDownload() throws Exception {
		row.findViewById(R.id.btnDownload).performClick();
		waitFor(() -> !bind().findViewById(R.id.btnDownload).isEnabled());
		// Sends the failure broadcast for song 1001 that the download service would send, which
		// re-enables the row's download button.
		app.sendBroadcast(new Intent("com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail").putExtra("ID", 1001));
		waitFor(() -> bind().findViewById(R.id.btnDownload).isEnabled());
	}

	@Test
	public void downloadThatNeedsLoginAsksAndLeavesTheRowIdle() throws Exception {
		// hometown returns one header and one song. That song's download opens a login dialog, and
		// its button stays enabled.
		search(a, "hometown", 2);
		row = bind();
		row.findViewById(R.id.btnDownload).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(bind().findViewById(R.id.btnDownload).isEnabled());
	}

	@Test
	public void collectNeedsLoginThenGoesToTheServerAndBack() throws Exception {
		row.findViewById(R.id.btnCollection).performClick();
		// Without a login, collect opens a dialog whose positive button starts the Login activity.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		String key = login();
		// The row is rebound after login() so the click handler sees the logged-in state.
		row = bind();
		row.findViewById(R.id.btnCollection).performClick();
		// Collecting switches the button to the collected drawable and puts 1001 first in the
		// account's favourites on the server.
		waitFor(() -> background(R.id.btnCollection) == R.drawable.wallpaper_collected);
		assertEquals(1001, favourites(key).get(0).musicId);

		// A second click uncollects the song, restores the uncollect drawable and empties the
		// server's list.
		row.findViewById(R.id.btnCollection).performClick();
		waitFor(() -> background(R.id.btnCollection) == R.drawable.music_play_btn_uncollect);
		assertTrue(favourites(key).isEmpty());
	}

	@Test
	public void collectOfflineIsQueued() throws Exception {
		login();
		// With no active network, the row still shows the song as collected, and the collect is
		// kept in the local database.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row = bind();
		row.findViewById(R.id.btnCollection).performClick();
		waitFor(() -> background(R.id.btnCollection) == R.drawable.wallpaper_collected);
		StoreDatabase db = new StoreDatabase(app);
		db.getWritableDb();
		MusicCollect queued = db.getMusicCollectByMusicId(1001);
		db.close();
		// The queued record carries flag value 1.
		assertEquals(1, queued.flag);
	}

	/** What the download service does when a song's file is in (MusicDownloadCallback, event 2). */
	static File downloaded(int id) throws Exception {
		// Creates an empty file named after the id, marks the song DOWNLOADED with that path in
		// MarketMusicInfo, then broadcasts the Downloaded event with the id and path.
		// createNewFile returns false for an existing file, so a second call for the same id in
		// one run fails the assertion.
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), id + ".mp3");
		assertTrue(file.createNewFile());
		ContentValues values = new ContentValues();
		values.put("full_highly_path", file.getPath());
		values.put("music_status", "DOWNLOADED");
		app.getContentResolver().update(ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, id), values, null, null);
		app.sendBroadcast(new Intent("com.telvefen.ddmusic.UpdateProgressMusic.Downloaded").putExtra("ID", id)
				.putExtra("PATH", file.getPath()));
		return file;
	}

	/** MediaStore's audio table, as far as a new ringtone needs it. */
	public static class Media extends ContentProvider {
		/**
		 * The fixed URI that every insert returns; the ringtone assertion compares against it.
		 */
		static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/7");

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// No rows are served; every query gets a null cursor.
			return null;
		}

		public String getType(Uri uri) {
			return "audio/mpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return RINGTONE;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers a new account with the stand-in and logs it in; returns its key. */
	public static String login() {
		UserInfo user = new UserInfo();
		// System.nanoTime makes each name unique, so every call registers a new account on the one
		// server process.
		user.name = "search" + System.nanoTime();
		user.password = new Md5Hasher().md5("secret");
		NetworkUtils.sendAndReceive(DdstoreRequests.registerRequest(user, "", ""));
		// The key is the MD5 of the name with a fixed suffix. Only the login_username preference
		// is set; the Login screen is not used.
		String key = new Md5Hasher().md5(user.name + "helloworld");
		PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "login_username", key);
		return key;
	}

	static ArrayList<OnlineMusicInfo> favourites(String key) {
		// Fetches up to 100 favourites from page 1 of the account's collection table and parses
		// them as songs.
		return JsonUtils.parseSongList(NetworkUtils.sendAndReceive(DdstoreRequests.musicCollectTableRequest(key, 1, 100)), true);
	}
}
