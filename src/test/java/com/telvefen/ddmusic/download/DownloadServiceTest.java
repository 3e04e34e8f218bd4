/*
 * Drives song downloads end to end under Robolectric. Each test starts StoreStub's HTTP server and
 * seeds the music provider, either through a search or by direct inserts. It then starts
 * DownloadService through the same entry points the app uses. While task threads download in the
 * background, the test thread polls provider rows, files, notifications and broadcasts. setUp
 * clears the static singletons and the shared task map so every test begins with no service and no
 * tasks, and tearDown stops the update thread. waitFor runs the main looper between polls, because
 * completion handling for a task is queued there.
 */
package com.telvefen.ddmusic.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvefen.ddmusic.AppDownloadActivity;
import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.MusicSearchRowTest;
import com.telvefen.ddmusic.Notificator;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.StoreStub;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DdstoreRequests;
import unnamed.JsonUtils;
import unnamed.OnlineMusicInfo;
import unnamed.MarketMusicControl;
import unnamed.MusicDownloadCallback;
import unnamed.NetworkUtils;
import unnamed.StoreDatabase;

/**
 * Song downloads through the real DownloadService, task threads, providers and notifications
 * against the stand-in's HTTP side.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	Application app;
	/**
	 * Directory passed as DOWNLOAD_DIR by request and used by leftOver for rows and part files.
	 */
	File dir;

	@Before
	public void setUp() throws Exception {
		StoreStub.start();
		app = RuntimeEnvironment.getApplication();
		dir = new File(app.getFilesDir(), "music");
		// the service's singletons outlive a test's application
		ReflectionHelpers.setStaticField(DownloadService.class, "instance", null);
		// Same reset for the download callback and notificator singletons.
		ReflectionHelpers.setStaticField(MusicDownloadCallback.class, "instance", null);
		ReflectionHelpers.setStaticField(Notificator.class, "instance", null);
		// The task map is static and keyed as "M" plus music id, so entries from an earlier test
		// would show up in later counts and lookups.
		DownloadService.tasks.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Clearing the flag lets the update thread leave its loop; the join waits up to 3 s so it
		// does not run on into the next test.
		DownloadService.setUpdating(false);
		Thread update = ReflectionHelpers.getStaticField(DownloadService.class, "updateThread");
		if (update != null)
			update.join(3000);
	}

	/** Searches the stand-in and stores the songs as the search screen does. */
	static List<OnlineMusicInfo> search(Context context, String key) {
		// Parses the server's reply into songs and saves them under list "-1", so the provider
		// holds rows the service can look up by id.
		ArrayList<OnlineMusicInfo> songs = JsonUtils.parseSongList(
				NetworkUtils.sendAndReceive(DdstoreRequests.musicRequest("6", 1, 10, key, "1")), false);
		StoreDatabase db = new StoreDatabase(context);
		// Opens the writable database before saving into it.
		db.getWritableDb();
		db.saveMusicList(songs, "-1");
		db.close();
		return songs;
	}

	static MarketMusicInfo music(Context context, int id) {
		// Reads the row again on every call, so polls see status written by task threads.
		return MarketMusicInfo.fromIdResolver(context.getContentResolver(), id);
	}

	static byte[] bytes(InputStream in) throws Exception {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	static void waitFor(BooleanSupplier done, long ms) throws Exception {
		waitFor(done, ms, true);
	}

	/**
	 * Polls every 50 ms until done holds or ms run out, then asserts one last time so a timeout
	 * fails with "timed out"; for example, ms 10000 allows about 200 polls.
	 */
	static void waitFor(BooleanSupplier done, long ms, boolean idle) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// With idle set, queued main-looper work runs on each poll; callers pass false when
			// those messages must stay queued.
			if (idle)
				shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs the service on the intent an app component started. */
	DownloadService runStarted() {
		// Robolectric only records startService, so this takes the queued intent, checks that it
		// targets DownloadService and builds the service from it.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
	}

	/** Hands each later start that the app sent to the running service, as the system does. */
	void deliverStarts() {
		// Drains every queued start and hands each to the existing instance instead of building a
		// second service.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			DownloadService.getInstance(app).onStart(i, 2);
	}

	Intent request(int id) {
		// The data URI names the song's provider row; the directory gets a trailing slash,
		// matching save_dir in leftOver.
		return new Intent(app, DownloadService.class).setData(ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, id))
				.putExtra("DOWNLOAD_DIR", dir.getPath() + "/");
	}

	/** The downloads that the stand-in counts for the account, read as the app reads them. */
	static int reported(String key) {
		// Asks the server for the account's user info, so reporting is checked on the server side
		// rather than inside the app.
		return JsonUtils.parseUserInfo(NetworkUtils.sendAndReceive(DdstoreRequests.userRequest("sync_userinfo_req", key))).downloadAmount;
	}

	@Test
	public void downloadsSongWholeMarksItAndReportsIt() throws Exception {
		// Logs in first so the finished download has an account to be reported to.
		String key = MusicSearchRowTest.login();
		OnlineMusicInfo song = search(app, "rain").get(0);
		// StoreStub's catalog gives id 1001 as the first "rain" result.
		assertEquals(1001, song.musicId);

		MarketMusicControl.startDownload(song, app);
		runStarted();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is keyed by the hash of the song name.
		Notification progress = shadowOf(nm).getNotification(song.name.hashCode());
		assertNotNull(progress);
		assertEquals(AppDownloadActivity.class.getName(),
				shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

		waitFor(() -> music(app, 1001).status == MarketMusicInfo.MusicStatus.DOWNLOADED, 10000);
		File file = new File(music(app, 1001).fullHighlyPath);
		// startDownload chooses its own location: the file lands directly in the files directory,
		// not in dir.
		assertEquals(new File(app.getFilesDir(), "1001_highly.mp3"), file);
		assertArrayEquals(bytes(new URL(song.highlyUrl).openStream()), bytes(new java.io.FileInputStream(file)));
		assertEquals(1, file.getParentFile().list().length); // the parts are gone
		// The download row is deleted once the song is marked downloaded.
		assertNull(DownloadInfo.queryById(app.getContentResolver(), 1001, "M"));
		assertNull(shadowOf(nm).getNotification(song.name.hashCode()));
		// The completion notification is keyed by music id plus 10100, so 1001 gives 11101.
		Notification done = shadowOf(nm).getNotification(1001 + 10100);
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(MusicPlayerActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1001, tap.getIntExtra("data_music_play_id", 0));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				"com.telvefen.ddmusic.UpdateProgressMusic.Downloaded".equals(i.getAction()) && i.getIntExtra("ID", 0) == 1001));
		// The finished task is removed from the shared map.
		assertTrue(DownloadService.tasks.isEmpty());
		// reported to the server: the account's download count goes up
		waitFor(() -> reported(key) == 1, 5000);
	}

	@Test
	public void otherFilesSharingTheNameAreNotTakenForParts() throws Exception {
		OnlineMusicInfo song = search(app, "rain").get(0);
		dir.mkdirs();
		// This name starts with the part prefix "1001_highly.mp3_" but ends in "old" rather than a
		// block number.
		File other = new File(dir, song.musicId + "_highly.mp3_old");
		try (FileOutputStream out = new FileOutputStream(other)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		Robolectric.buildService(DownloadService.class, request(song.musicId)).create().startCommand(0, 1);
		waitFor(() -> music(app, song.musicId).status == MarketMusicInfo.MusicStatus.DOWNLOADED, 10000);
		assertArrayEquals(bytes(new URL(song.highlyUrl).openStream()),
				bytes(new java.io.FileInputStream(music(app, song.musicId).fullHighlyPath)));
		// The foreign file is neither merged nor deleted and still holds its 3 bytes.
		assertEquals(3, other.length());
	}

	@Test
	public void serviceCreatedAgainIsTheOneHandedOut() {
		// Destroys one service, then creates another; getInstance must return the newer one.
		Robolectric.buildService(DownloadService.class).create().destroy();
		DownloadService again = Robolectric.buildService(DownloadService.class).create().get();
		assertSame(again, DownloadService.getInstance(app));
	}

	@Test
	public void insertsHandBackTheNewRowsUri() {
		ContentValues m = new ContentValues();
		m.put("muisc_id", 4242);
		m.put("music_name", "Row");
		android.net.Uri music = app.getContentResolver().insert(MarketMusicInfo.CONTENT_URI, m);
		assertEquals("Row", MarketMusicInfo.fromUriResolver(app.getContentResolver(), music).musicName);
		ContentValues d = new ContentValues();
		d.put("pid", 4242);
		d.put("package_name", "Row");
		d.put("app_name", "Row");
		d.put("download_url", "http://127.0.0.1/row.mp3");
		d.put("status", "WAITING");
		d.put("type", "M");
		android.net.Uri row = app.getContentResolver().insert(DownloadInfo.CONTENT_URI, d);
		// The downloadId read back from the new row equals the pid that was inserted.
		assertEquals(4242, DownloadInfo.queryByUri(app.getContentResolver(), row, "M").downloadId);
	}

	@Test
	public void atMostThreeRunAndQueuedOnesStartAsOthersEnd() throws Exception {
		List<OnlineMusicInfo> songs = search(app, "rain");
		// Four songs is one more than the number that may run at once.
		assertEquals(4, songs.size());
		for (OnlineMusicInfo song : songs)
			Robolectric.buildService(DownloadService.class, request(song.musicId)).create().startCommand(0, 1);
		int started = 0;
		// A task whose thread was never started is still in state NEW, so this counts only the
		// running tasks.
		for (Object task : DownloadService.tasks.values())
			if (((DownloadTask) task).getState() != Thread.State.NEW)
				started++;
		assertEquals(3, started);

		// All four must finish, so the queued task has to start after one of the first three ends.
		waitFor(() -> songs.stream().allMatch(s -> music(app, s.musicId).status == MarketMusicInfo.MusicStatus.DOWNLOADED), 20000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (OnlineMusicInfo song : songs) {
			assertArrayEquals(bytes(new URL(song.highlyUrl).openStream()),
					bytes(new java.io.FileInputStream(music(app, song.musicId).fullHighlyPath)));
			// each completion notification opens its own song
			Notification done = shadowOf(nm).getNotification(song.musicId + 10100);
			assertEquals(song.musicId, shadowOf(done.contentIntent).getSavedIntent().getIntExtra("data_music_play_id", 0));
		}
	}

	@Test
	public void downloadsEndingTogetherAreEachReportedOnce() throws Exception {
		String key = MusicSearchRowTest.login();
		List<OnlineMusicInfo> songs = search(app, "love");
		// Calls onStart on one instance directly, so no start intents pass through the shadow
		// application.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		for (int round = 0; round < 3; round++) {
			// Rounds take songs 0–2, 3–5 and 6–8, so "love" must return at least nine songs.
			List<OnlineMusicInfo> three = songs.subList(3 * round, 3 * round + 3);
			for (OnlineMusicInfo song : three)
				service.onStart(request(song.musicId), 1);
			// all three finish before the main thread hears of any, so their completions run back to back
			waitFor(() -> three.stream().allMatch(s -> {
				DownloadTask task = (DownloadTask) DownloadService.tasks.get("M" + s.musicId);
				// Each task has finished its work once a message with what 1 is pending on its
				// handler.
				return task != null && DownloadTask.getHandler(task).hasMessages(1);
			}), 10000, false);
			shadowOf(Looper.getMainLooper()).idle();
			// Running total expected on the server; after round 1 (the second round) it is 6.
			int done = 3 * round + 3;
			waitFor(() -> reported(key) >= done, 5000);
			// Waits longer so that a late duplicate report would still be counted before the
			// check.
			Thread.sleep(500);
			assertEquals(done, reported(key)); // none twice, none lost
		}
	}

	@Test
	public void failedDownloadMarksSongFailedAndClaimsNoFile() throws Exception {
		// Binds an ephemeral port and closes the socket at once, leaving a port where connections
		// are refused.
		int deadPort;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		// The first URL reaches StoreStub but names a file that the test expects to fail; the
		// second points at the closed port. Both must end the same way.
		String[] urls = { "http://127.0.0.1:" + StoreStub.httpPort + "/music/999_highly.mp3",
				"http://127.0.0.1:" + deadPort + "/music/998_highly.mp3" };
		for (int i = 0; i < urls.length; i++) {
			// Ids 999 and 998 are not in the catalog, so each row is inserted here together with
			// its URL.
			int id = 999 - i;
			ContentValues v = new ContentValues();
			v.put("muisc_id", id);
			v.put("music_name", "Gone " + id);
			v.put("full_highly_url", urls[i]);
			app.getContentResolver().insert(MarketMusicInfo.CONTENT_URI, v);
			Robolectric.buildService(DownloadService.class, request(id)).create().startCommand(0, 1);

			waitFor(() -> music(app, id).status == MarketMusicInfo.MusicStatus.DOWNLOAD_FAILED, 15000);
			assertEquals(app.getString(R.string.msg_download_failed), ShadowToast.getTextOfLatestToast());
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
					"com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail".equals(b.getAction()) && b.getIntExtra("ID", 0) == id));
			// A failed download leaves no final file under its name.
			assertFalse(new File(dir, id + "_highly.mp3").exists());
			assertNull(DownloadInfo.queryById(app.getContentResolver(), id, "M"));
		}
	}

	/** A DOWNLOADING row left from an earlier run, with block 0 partly fetched. */
	void leftOver(OnlineMusicInfo song, byte[] part) throws Exception {
		// Marks the song DOWNLOADING and inserts a matching download row, as a run that stopped
		// partway through would leave them.
		ContentValues m = new ContentValues();
		m.put("music_status", "DOWNLOADING");
		app.getContentResolver().update(ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, song.musicId), m, null, null);
		ContentValues v = new ContentValues();
		v.put("pid", song.musicId);
		v.put("package_name", song.name);
		v.put("app_name", song.name);
		v.put("download_url", song.highlyUrl);
		v.put("save_dir", dir.getPath() + "/");
		v.put("status", "DOWNLOADING");
		v.put("type", "M");
		app.getContentResolver().insert(DownloadInfo.CONTENT_URI, v);
		dir.mkdirs();
		// Part files are named as the final file plus "_" and the block number, so this is block
		// 0.
		try (FileOutputStream out = new FileOutputStream(new File(dir, song.musicId + "_highly.mp3_0"))) {
			out.write(part);
		}
	}

	@Test
	public void restoredDownloadWaitsPausedResumesFromItsPartsOrCancels() throws Exception {
		List<OnlineMusicInfo> songs = search(app, "rain");
		// Uses songs 1 and 2 of the "rain" list, leaving the first result unused.
		OnlineMusicInfo resumed = songs.get(1), cancelled = songs.get(2);
		byte[] part = new byte[100];
		Arrays.fill(part, (byte) 'X');
		leftOver(resumed, part);
		leftOver(cancelled, part);

		// the list's resume button on the main thread: it starts the service without waiting for it
		MarketMusicControl.resumeDownload(app, resumed.musicId);
		runStarted();
		// Gives the service time to restore the leftover rows before the main looper is run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		DownloadTask task = (DownloadTask) DownloadService.tasks.get("M" + resumed.musicId);
		// The first resume only restores the task: it waits in status 5 while its row reads
		// DOWNLOAD_PAUSE.
		assertEquals(5, task.getStatus());
		assertEquals(DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE,
				DownloadInfo.queryById(app.getContentResolver(), resumed.musicId, "M").status);

		// The second resume is the one that sets the task running.
		MarketMusicControl.resumeDownload(app, resumed.musicId);
		deliverStarts();
		waitFor(() -> music(app, resumed.musicId).status == MarketMusicInfo.MusicStatus.DOWNLOADED, 10000);
		byte[] whole = bytes(new URL(resumed.highlyUrl).openStream());
		byte[] got = bytes(new java.io.FileInputStream(music(app, resumed.musicId).fullHighlyPath));
		assertEquals(whole.length, got.length);
		assertArrayEquals(part, Arrays.copyOf(got, 100)); // block 0 went on from the part on disk
		// Bytes after the first 100 match the server copy, so block 0 was continued from offset
		// 100 rather than fetched again.
		assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), Arrays.copyOfRange(got, 100, got.length));

		// The other restored download is cancelled instead of resumed.
		MarketMusicControl.cancelDownload(app, cancelled.musicId);
		deliverStarts();
		// Cancelling marks the song DOWNLOAD_FAILED, deletes its download row and leaves no file
		// behind.
		waitFor(() -> music(app, cancelled.musicId).status == MarketMusicInfo.MusicStatus.DOWNLOAD_FAILED, 10000);
		assertNull(DownloadInfo.queryById(app.getContentResolver(), cancelled.musicId, "M"));
		assertFalse(new File(dir, cancelled.musicId + "_highly.mp3").exists());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b ->
				"com.telvefen.ddmusic.UpdateProgressMusic.DownloadCancel".equals(b.getAction())));
		assertTrue(DownloadService.tasks.isEmpty());
	}
}
