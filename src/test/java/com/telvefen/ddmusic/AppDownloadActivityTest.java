/*
 * Drives AppDownloadActivity over the real content providers. Songs go into MarketMusicInfo and
 * download rows into DownloadInfo, then the screen is opened and its rows are checked and clicked.
 * PlayService is created by Robolectric and its binder is registered for bindService, so the
 * screen talks to this same instance and the test can read its track and state. open() waits for
 * the activity's static list thread to end and the loading bar to hide. It then lays out the
 * window at 480x800 so the ListView has child rows.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.player.PlayService;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The download list screen with its rows and buttons, over the real providers and PlayService.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadActivityTest {

	Application app;
	PlayService player;
	ActivityController<AppDownloadActivity> controller;

	@Before
	public void setUp() throws Exception {
		StoreStub.unreachable(); // nothing here may reach a real server
		app = RuntimeEnvironment.getApplication();
		player = Robolectric.setupService(PlayService.class);
		// Any bindService for PlayService's component from the app now connects to the binder of
		// the instance held in player.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
				player.onBind(new Intent(app, PlayService.class)));
	}

	@After
	public void tearDown() throws Exception {
		// Every test here calls open(), which sets controller; tearDown depends on that.
		controller.pause().stop().destroy();
		// the list thread is static state: the next test must not see this one end
		Thread list = AppDownloadActivity.getDataThread();
		// join waits at most 5 seconds, and getDataThread may be null when no load is running.
		if (list != null) list.join(5000);
	}

	/**
	 * Inserts one song row; status null leaves the song in neither list section, as the tests
	 * show.
	 */
	void song(int id, String status, String path) {
		ContentValues v = new ContentValues();
		v.put("muisc_id", id);
		v.put("music_name", "Song " + id);
		v.put("music_singer", "Anna Lake");
		v.put("music_status", status);
		v.put("full_highly_path", path);
		v.put("full_compress_url", "http://127.0.0.1/music/" + id + "_compress.mp3"); // as a search stores it
		app.getContentResolver().insert(MarketMusicInfo.CONTENT_URI, v);
	}

	/**
	 * Polls every 50 ms for up to 5 seconds, idling the main looper between checks so results
	 * posted by worker threads are applied. The final assertTrue fails the test if the condition
	 * still does not hold.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	ListView open() throws Exception {
		// setup() runs the activity through create, start, resume and visible, which starts the
		// list thread.
		controller = Robolectric.buildActivity(AppDownloadActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.downloadList);
		// the list thread has ended and its last redraw is done
		waitFor(() -> AppDownloadActivity.getDataThread() == null
				&& controller.get().findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		View root = controller.get().getWindow().getDecorView();
		// Without an explicit measure and layout the ListView makes no child views, and getChildAt
		// would return null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsDownloadingWithLiveProgressAndDownloadedSongs() throws Exception {
		// Three songs cover three cases: downloading, downloaded with a file path, and no status.
		song(1, "DOWNLOADING", null);
		song(2, "DOWNLOADED", "/x/2.mp3");
		song(3, null, null);
		ContentValues v = new ContentValues();
		v.put("pid", 1);
		v.put("package_name", "Song 1");
		v.put("app_name", "Song 1");
		v.put("download_url", "http://127.0.0.1/music/1_highly.mp3");
		v.put("download_size", 50);
		v.put("total_size", 200);
		v.put("status", "DOWNLOADING");
		v.put("type", "M");
		// The download row pairs with song 1 through pid 1 and type "M"; 50 of 200 bytes are done.
		app.getContentResolver().insert(DownloadInfo.CONTENT_URI, v);

		ListView list = open();
		// Four rows come out: the downloading header, song 1, the downloaded header and song 2.
		// Song 3 with no status is left out, and each header shows its count as " ( 1 )".
		assertEquals(4, list.getCount());
		assertEquals(app.getString(R.string.text_downloading) + " ( 1 )", text(list.getChildAt(0), R.id.subject_item));
		assertEquals("Anna Lake - Song 1", text(list.getChildAt(1), R.id.appName));
		ProgressBar bar = list.getChildAt(1).findViewById(R.id.appProgress);
		// Progress is download_size / total_size in percent: 50 / 200 = 25.
		assertEquals(25, bar.getProgress());
		assertEquals(app.getString(R.string.downloadover) + " ( 1 )", text(list.getChildAt(2), R.id.subject_item));
		assertEquals(app.getString(R.string.downloadover), text(list.getChildAt(3), R.id.appState));

		v.clear();
		v.put("download_size", 150);
		// Updates only the provider; the bar must reach 150 / 200 = 75 on the open screen without
		// reopening it.
		app.getContentResolver().update(ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, 1), v, "type = 'M'", null);
		waitFor(() -> bar.getProgress() == 75);
	}

	@Test
	public void showsNoDataWhenNothingIsDownloaded() throws Exception {
		song(3, null, null);
		ListView list = open();
		// With only an unlisted song, the list is hidden and the no-data view is shown instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.lstNoData).getVisibility());
	}

	@Test
	public void rowButtonsPauseResumeCancelPlayStopOpenAndDelete() throws Exception {
		song(1, "DOWNLOADING", null);
		File file = new File(app.getFilesDir(), "2_highly.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 10-byte file that begins with the ID3 tag bytes.
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		}
		// Registers a 5000 ms duration and a 10 ms preparation delay for this path with
		// ShadowMediaPlayer, so the player can prepare the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 10));
		song(2, "DOWNLOADED", file.getPath());
		ContentValues v = new ContentValues();
		v.put("pid", 1);
		v.put("package_name", "Song 1");
		v.put("app_name", "Song 1");
		v.put("download_url", "http://127.0.0.1/music/1_highly.mp3");
		v.put("status", "DOWNLOADING");
		v.put("type", "M");
		app.getContentResolver().insert(DownloadInfo.CONTENT_URI, v);
		ListView list = open();
		// Children 1 and 3 are the two songs, sitting below their headers at 0 and 2.
		View downloading = list.getChildAt(1), downloaded = list.getChildAt(3);

		downloading.findViewById(R.id.pauseIcon).performClick();
		// Pause is written to the DownloadInfo row looked up by pid 1 and type "M", and the resume
		// icon takes the pause icon's place.
		assertEquals(DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE, DownloadInfo.queryById(app.getContentResolver(), 1, "M").status);
		assertEquals(View.VISIBLE, downloading.findViewById(R.id.resumeIcon).getVisibility());
		downloading.findViewById(R.id.resumeIcon).performClick(); // on the main thread, without hanging
		assertEquals(DownloadInfo.DOWNLOAD_STATUS.DOWNLOADING, DownloadInfo.queryById(app.getContentResolver(), 1, "M").status);
		downloading.findViewById(R.id.cancelIcon).performClick();
		assertEquals(DownloadInfo.DOWNLOAD_STATUS.CANCELED, DownloadInfo.queryById(app.getContentResolver(), 1, "M").status);

		downloaded.findViewById(R.id.itemPlay).performClick();
		// Waits until the player holds the downloaded track with onlineType 2 and playback state
		// 1000, as started by the play button.
		waitFor(() -> player.getCurrentTrack() != null && player.getCurrentTrack().onlineType == 2 && player.getPlaybackState() == 1000);
		assertEquals(file.getPath(), player.getCurrentTrack().filePath);
		waitFor(() -> list.getChildAt(3).findViewById(R.id.itemStop).getVisibility() == View.VISIBLE); // the playing row
		downloaded.findViewById(R.id.itemStop).performClick();
		waitFor(() -> player.getPlaybackState() != 1000);

		// Clicking the downloaded row itself opens MusicPlayerActivity with song id 2 in
		// data_music_play_id.
		list.performItemClick(downloaded, 3, 0);
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("data_music_play_id", 0));

		downloaded.findViewById(R.id.deleteIcon).performClick();
		// The delete icon only opens a confirmation, so the file is still there.
		assertTrue(file.exists());
		// button1 is the dialog's positive button; the deletion happens only after it.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		// After deletion the song is back to NOT_DOWNLOAD with an empty path, and a MUSIC_DELETE
		// broadcast carries MUSIC_ID 2.
		MarketMusicInfo info = MarketMusicInfo.fromIdResolver(app.getContentResolver(), 2);
		assertEquals(MarketMusicInfo.MusicStatus.NOT_DOWNLOAD, info.status);
		assertEquals("", info.fullHighlyPath);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
				"com.telvefen.ddmusic.music.MUSIC_DELETE".equals(b.getAction()) && b.getIntExtra("MUSIC_ID", 0) == 2));
	}
}
