/*
 * Drives the music screen's playlists and favourites pages end to end in Robolectric, checking the
 * real activity fields, PlayService state and database rows. setUp starts PlayService, creates the
 * app database and fills the fake media store with four rows, so each test sees the same device
 * library. The tests call launch before any page helper. Helpers such as scan, openList and
 * longPress then click headers, menus and rows, wait on the main looper and background threads,
 * and read the activity's public fields. Favourites tests seed the music_info and music_collect
 * tables directly, and tearDown destroys whatever activity launch built.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.ddmusic.player.PlayService;
import com.telvefen.ddmusic.player.ScannerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.DdstoreRequests;
import unnamed.Md5Hasher;
import unnamed.PlaylistInfo;
import unnamed.MusicListDao;
import unnamed.MusicPlaylistItem;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.SongInfo;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

/**
 * The playlists page, its favourites page and the scanner, through the real screen, ScannerService,
 * PlayService and database. The device's music is a media store the test fills (MediaFake) with
 * files written to disk; the test plays the system's media scanner by sending its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerPlaylistTest {

	/**
	 * Shared by the helpers. launch sets controller and activity, and setUp sets the rest before
	 * each test.
	 */
	Application app;
	PlayService service;
	MediaFake media;
	ActivityController<MusicPlayerActivity> controller;
	MusicPlayerActivity activity;

	/** The device's media store: one table of audio rows, queried with the app's own selection. */
	public static class MediaFake extends ContentProvider {
		/**
		 * In-memory database, since create(null) keeps no file, so every provider instance starts
		 * empty.
		 */
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The columns follow the platform's audio table. is_music and the other flags default
			// to 0, so a row counts as music only when add sets it.
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, album TEXT, title TEXT, _data TEXT,"
					+ " _display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 0,"
					+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0)");
			return true;
		}

		/**
		 * The uri is ignored, so the app's projection, selection and order run unchanged as SQL
		 * against the single table.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return db.query("audio", p, s, a, null, null, o); }
		public String getType(Uri uri) { return null; }
		/**
		 * Returns the content uri with the new row id appended, as a real provider would.
		 */
		public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, db.insert("audio", null, v)); }
		public int delete(Uri uri, String s, String[] a) { return db.delete("audio", s, a); }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return db.update("audio", v, s, a); }

		/** A music file on the device: written to disk (unless content is null) and indexed. */
		File add(String name, byte[] content, String title, String artist) throws Exception {
			// Files go in the app's files directory, which is also the storage path that
			// runScanner announces.
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			// With null content no file is written, which leaves a media-store row whose file is
			// missing.
			if (content != null) {
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(content);
				}
				// Registers the path with Robolectric's MediaPlayer shadow so PlayService can
				// prepare it: 200000 ms long with a 10 ms preparation delay. A row without a file
				// gets no entry.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
						new ShadowMediaPlayer.MediaInfo(200000, 10));
			}
			ContentValues v = new ContentValues();
			v.put("title", title);
			v.put("artist", artist);
			v.put("album", "<unknown>");
			v.put("_data", file.getAbsolutePath());
			v.put("_display_name", name);
			// 215000 ms is 215 s, which the playlist row shows as "03:35". The player itself
			// reports the 200000 ms registered above.
			v.put("duration", 215000);
			v.put("_size", 4000);
			v.put("is_music", 1);
			db.insert("audio", null, v);
			return file;
		}
	}

	/** An mp3 whose ID3v2.3 tag holds title, artist and album (UTF-8 frames, some padding). */
	static byte[] mp3(String title, String artist, String album) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		String[][] tags = { { "TIT2", title }, { "TPE1", artist }, { "TALB", album } };
		for (String[] tag : tags) {
			byte[] text = tag[1].getBytes(StandardCharsets.UTF_8);
			frames.write(tag[0].getBytes(StandardCharsets.US_ASCII));
			// Frame size in four big-endian bytes with only the last one set, then two flag bytes,
			// then text encoding 3, which ID3 defines as UTF-8. The size counts the encoding byte,
			// so "Rain Song" (9 bytes) gives 10 and a 20-byte frame.
			frames.write(new byte[] { 0, 0, 0, (byte) (text.length + 1), 0, 0, 3 });
			frames.write(text);
		}
		// Zero padding after the frames, which a reader must stop at rather than parse as a frame.
		frames.write(new byte[16]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Tag header: "ID3", version 3, revision 0, no flags, and the tag size in the last of four
		// size bytes. For setUp's strings the frames are 20 + 20 + 17 + 16 = 73 bytes.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) frames.size() });
		out.write(frames.toByteArray());
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0 });
		return out.toByteArray();
	}

	/** An mp3 whose ID3v2.4 tag holds 200 bytes of cover art before the title (synchsafe sizes). */
	static byte[] mp3v24(String title) throws Exception {
		byte[] text = title.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The APIC frame is 10 header bytes plus 200, the title frame is 11 plus the title, and 16
		// bytes of padding follow. "Cover Song" gives 210 + 11 + 10 + 16 = 247.
		int size = 210 + 11 + text.length + 16;
		// Synchsafe size split into 7-bit groups, so 247 becomes 1 and 119. Two bytes cover sizes
		// below 16384.
		out.write(new byte[] { 'I', 'D', '3', 4, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7F) });
		// The frame size is synchsafe too: 1 × 128 + 0x48 = 200, matching the 200 zero bytes
		// written next. A reader must skip this frame to reach the title.
		out.write(new byte[] { 'A', 'P', 'I', 'C', 0, 0, 1, 0x48, 0, 0 });
		out.write(new byte[200]);
		// Title frame written like those in mp3, with a one-byte size that stays valid while the
		// title is under 127 bytes.
		out.write(new byte[] { 'T', 'I', 'T', '2', 0, 0, 0, (byte) (text.length + 1), 0, 0, 3 });
		out.write(text);
		out.write(new byte[16]);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0 });
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The playback service is running before the screen binds to it, and tests read its track
		// and state directly.
		service = MusicPlayerActivityTest.startService(app);
		// the database exists before the screen starts, as the splash leaves it
		new StoreDatabase(app).getWritableDb().close();
		// Registers the fake under the "media" authority, so the app's media-store queries reach
		// it.
		media = Robolectric.setupContentProvider(MediaFake.class, "media");
		// Each row covers one scan case. The mp3 has ID3 values that differ from its media-store
		// title and artist, the wav and ogg have plain files, and gone.mp3 has no file on disk.
		media.add("one.mp3", mp3("Rain Song", "Anna Lake", "Clouds"), "one", "<unknown>");
		media.add("two.wav", new byte[64], "Two Wave", "Blue Harbor");
		media.add("three.ogg", new byte[64], "Three", "Nobody");
		media.add("gone.mp3", null, "Gone", "Nobody");
	}

	@After
	public void tearDown() {
		// Tests that never call launch leave controller null, and a screen that has already
		// finished is not destroyed twice.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	MusicPlayerActivity launch() {
		controller = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)).setup();
		activity = controller.get();
		// Handles the work the screen posted while starting, then lays it out so list rows exist
		// as child views.
		MusicPlayerActivityTest.idle(0);
		MusicPlayerActivityTest.render(activity);
		return activity;
	}

	/** Runs ScannerService as Android would for the intent the screen started, then the system scanner finishes. */
	void runScanner(Class<? extends ScannerService> type) throws Exception {
		Intent intent;
		// Each getNextStartedService call removes one intent, so other services the screen
		// started, such as PlayService, are skipped. A ScannerService intent must already have
		// been started, or the loop hits a null intent.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (!ScannerService.class.getName().equals(intent.getComponent().getClassName()));
		// Built with the real intent, so its action and extras, such as SCAN_TO's playlist id,
		// reach onStartCommand.
		ServiceController<? extends ScannerService> scanner = Robolectric.buildService(type, intent).create()
				.startCommand(0, 1);
		// Only the base service is followed by the system scanner's start and finish broadcasts.
		// RefusingScanner must read the store without waiting for them.
		if (type == ScannerService.class) {
			Uri storage = Uri.fromFile(app.getFilesDir());
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, storage));
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, storage));
		}
		MusicPlayerActivityTest.idle(0);
		// the service stops itself once done
		assertEquals(ScannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		scanner.destroy();
		show();
	}

	/** Lets background threads and the workspace's scroll finish, then lays the screen out. */
	void show() throws InterruptedException {
		MusicPlayerActivityTest.settle();
		MusicPlayerActivityTest.idle(1000);
		MusicPlayerActivityTest.render(activity);
		MusicPlayerActivityTest.render(activity);
	}

	/** Android 4.4 and later: apps may not send MEDIA_MOUNTED, and no scanner broadcasts follow. */
	public static class RefusingScanner extends ScannerService {
		@Override
		public void sendBroadcast(Intent intent) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
			}
			super.sendBroadcast(intent);
		}
	}

	/** Popup menu "scan" on the playlists page; the waiting dialog shows until the scan is done. */
	void scan(Class<? extends ScannerService> type) throws Exception {
		// Header 1 moves to the playlists page, header 3 opens its popup menu and entry 4 is
		// "scan". The dialog opened by that entry must still be showing before the scanner runs.
		MusicPlayerActivityTest.clickHeader(activity, 1);
		MusicPlayerActivityTest.clickHeader(activity, 3);
		MusicPlayerActivityTest.clickMenu(activity, 4);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		runScanner(type);
		assertFalse(waiting.isShowing());
	}

	void scan() throws Exception {
		scan(ScannerService.class);
	}

	MusicPlaylistItem list(String title) {
		// Matches on the list's title and returns null when no list has it, which the tests use to
		// check that a list is gone.
		for (MusicPlaylistItem item : activity.playListItems) {
			if (item.music.title.equals(title)) {
				return item;
			}
		}
		return null;
	}

	static List<String> titles(SongInfo[] songs) {
		List<String> titles = new ArrayList<String>();
		for (SongInfo song : songs) {
			titles.add(song.title);
		}
		return titles;
	}

	void openList(String title) throws Exception {
		// Clicks by position in the page's item list, so the title must exist. Otherwise indexOf
		// gives -1.
		activity.playListView.performItemClick(null, activity.playListItems.indexOf(list(title)), 0);
		show();
	}

	/** A row view of the open playlist's songs. */
	View songRow(int position) {
		ListView songs = activity.songsListView;
		// ListView keeps child views only for visible rows, so the adapter position is shifted by
		// the first visible one. A row off screen gives null.
		return songs.getChildAt(position - songs.getFirstVisiblePosition());
	}

	AlertDialog longPress(String title) {
		int position = activity.playListItems.indexOf(list(title));
		// Calls the long-click listener directly, then idles so the options dialog it builds is
		// the latest alert dialog.
		activity.playListView.getOnItemLongClickListener().onItemLongClick(activity.playListView, null, position, 0);
		MusicPlayerActivityTest.idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	int addList(String title) {
		StoreDatabase db = new StoreDatabase(app);
		// Written before launch, so the screen loads the list with the others. The first playlist
		// added in a test gets id 2, after the default list's id 1.
		int id = (int) MusicListDao.insert(db.getWritableDb(), new PlaylistInfo(0, title, 0));
		db.close();
		return id;
	}

	// "scan" reads the media store (ID3 tags for mp3, only existing mp3/wma/wav files) into
	// the default playlist; the waiting dialog closes and the playlists reload.
	@Test
	public void scanFillsTheDefaultPlaylist() throws Exception {
		launch();
		// Before any scan the default list exists but is empty.
		assertEquals(0, list(app.getString(R.string.MusicAll)).music.length);
		scan();
		MusicPlaylistItem all = list(app.getString(R.string.MusicAll));
		// After the scan the default list has id 1 and holds the mp3 and the wav. The ogg is
		// skipped by type and gone.mp3 because its file is missing.
		assertEquals(1, all.music.id);
		assertEquals(2, all.music.length);

		openList(app.getString(R.string.MusicAll));
		assertEquals(View.VISIBLE, activity.songsPanel.getVisibility());
		SongInfo[] songs = activity.playListSongs;
		assertEquals(List.of("Rain Song", "Two Wave"), titles(songs));
		// The tag's artist and album replace the media store's "<unknown>", while the wav keeps
		// its media-store artist.
		assertEquals("Anna Lake", songs[0].artist);
		assertEquals("Clouds", songs[0].album);
		assertEquals("Blue Harbor", songs[1].artist);
		// Row titles are numbered from 1, and the duration comes from the media store's 215000 ms.
		assertEquals("1. Rain Song", ((TextView) songRow(0).findViewById(R.id.itemTitle)).getText().toString());
		assertEquals("03:35", ((TextView) songRow(0).findViewById(R.id.itemDuration)).getText().toString());
	}

	// Scanning where the system refuses the rescan request: the media store is read at once.
	@Test
	public void scanWithoutTheSystemRescan() throws Exception {
		launch();
		scan(RefusingScanner.class);
		// Same result as a normal scan, though no scanner broadcasts were sent.
		assertEquals(2, list(app.getString(R.string.MusicAll)).music.length);
	}

	// Scanning with an ID3v2.4 tag: the title after the cover art is read.
	@Test
	public void scanReadsAnId3v24Tag() throws Exception {
		media.add("five.mp3", mp3v24("Cover Song"), "five", "<unknown>");
		launch();
		scan();
		openList(app.getString(R.string.MusicAll));
		// The new file is scanned after the two older ones, and the title comes from the tag, not
		// the media store's "five".
		assertEquals(List.of("Rain Song", "Two Wave", "Cover Song"), titles(activity.playListSongs));
	}

	// "scan to" offers the playlists (not the favourites); the chosen one gets the music and
	// the other playlists keep theirs.
	@Test
	public void scanToChosenPlaylistKeepsTheOthers() throws Exception {
		int road = addList("Road");
		launch();
		scan();
		// Added after the first scan, so only the second scan sees it, and only the chosen list
		// gets it.
		media.add("four.wav", new byte[64], "Four Wave", "Lily Chen");

		MusicPlayerActivityTest.clickHeader(activity, 3);
		MusicPlayerActivityTest.clickMenu(activity, 5);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(choose).getItems();
		// Two choices, the default list and "Road", and not the favourites entry.
		assertEquals(2, items.length);
		assertEquals("Road", items[1].toString());
		shadowOf(choose).clickOnItem(1);
		MusicPlayerActivityTest.idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Peeked, not taken, so runScanner still finds this intent.
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals("comledian.ddmusic.player.SCAN_TO", started.getAction());
		assertEquals(road, started.getIntExtra("comledian.ddmusic.player.PLAYLIST", -1));
		runScanner(ScannerService.class);

		assertEquals(3, list("Road").music.length);
		assertEquals(2, list(app.getString(R.string.MusicAll)).music.length);
		openList("Road");
		assertEquals(List.of("Rain Song", "Two Wave", "Four Wave"), titles(activity.playListSongs));
	}

	// A playlist's song tapped plays and the player page shows.
	@Test
	public void tapPlaylistSongPlaysItOnThePlayerPage() throws Exception {
		launch();
		scan();
		openList(app.getString(R.string.MusicAll));
		// Position 1 is "Two Wave", the second scanned song.
		activity.songsListView.performItemClick(songRow(1), 1, 0);
		show();
		assertEquals("Two Wave", service.getCurrentTrack().title);
		assertEquals(1000, service.getPlaybackState());
		// Screen 0 with header 0 selected is the player page.
		assertEquals(0, activity.workspace.getCurrentScreen());
		assertEquals(0, activity.headerMenu.getSelectedIndex());
	}

	// The row buttons play, pause (not resume) and remove a song from the playlist only.
	@Test
	public void rowButtonsPlayPauseAndRemove() throws Exception {
		launch();
		scan();
		openList(app.getString(R.string.MusicAll));
		songRow(0).findViewById(R.id.itemPlay).performClick();
		show();
		assertEquals("Rain Song", service.getCurrentTrack().title);
		View pause = songRow(0).findViewById(R.id.itemPause);
		assertEquals(View.VISIBLE, pause.getVisibility());

		pause.performClick();
		// Pausing goes through the service asynchronously, so the test polls until the state
		// changes.
		MusicPlayerActivityTest.waitFor(() -> service.getPlaybackState() == 1002, 20);
		assertEquals(1002, service.getPlaybackState());

		// Laid out again so the rows show the paused state before the next click.
		MusicPlayerActivityTest.render(activity);
		songRow(1).findViewById(R.id.itemDelete).performClick();
		MusicPlayerActivityTest.idle(0);
		assertEquals(List.of("Rain Song"), titles(activity.playListSongs));
		// The playlists page's counts are compared only after message 10003 is handled. Before
		// that, only the open song list has changed.
		activity.uiHandler.sendEmptyMessage(10003);
		MusicPlayerActivityTest.idle(0);
		assertEquals(1, list(app.getString(R.string.MusicAll)).music.length);
	}

	// "new playlist" adds an empty playlist; an empty name is refused.
	@Test
	public void createPlaylistFromTheMenu() throws Exception {
		launch();
		MusicPlayerActivityTest.clickHeader(activity, 1);
		// The empty name comes first, so a refusal leaves just one new list, "Road".
		for (String name : new String[] { "", "Road" }) {
			MusicPlayerActivityTest.clickHeader(activity, 3);
			MusicPlayerActivityTest.clickMenu(activity, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialogText)).setText(name);
			HomePageActivityTest.clickPositive(dialog);
		}
		assertEquals(app.getString(R.string.msg_success_listname, "Road"), ShadowToast.getTextOfLatestToast());
		// Three entries: the two shown from the start, then "Road" at index 2.
		assertEquals(3, activity.playListItems.size());
		assertEquals("Road", activity.playListItems.get(2).music.title);
		assertEquals(0, activity.playListItems.get(2).music.length);
	}

	// Long press: rename and delete touch only their list (deleting list 2 keeps the song
	// whose row id is 2); the default list offers "play" only, which plays it from the start.
	@Test
	public void longPressRenameDeleteAndPlay() throws Exception {
		// Road gets id 2 and Gym id 3 before the screen starts.
		addList("Road");
		addList("Gym");
		launch();
		scan();

		// Option 1 of a user list's menu renames it, and the dialog opens with the current name.
		shadowOf(longPress("Road")).clickOnItem(1);
		MusicPlayerActivityTest.idle(0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.dialogText);
		assertEquals("Road", name.getText().toString());
		name.setText("Trip");
		HomePageActivityTest.clickPositive(rename);
		assertNotNull(list("Trip"));
		assertNotNull(list("Gym"));
		assertEquals(null, list("Road"));

		// Option 2 deletes the list. The default list still holds both songs afterwards.
		shadowOf(longPress("Trip")).clickOnItem(2);
		MusicPlayerActivityTest.idle(0);
		assertEquals(null, list("Trip"));
		assertNotNull(list("Gym"));
		assertEquals(2, list(app.getString(R.string.MusicAll)).music.length);

		AlertDialog play = longPress(app.getString(R.string.MusicAll));
		// The default list's menu has a single option, so index 0 is "play".
		assertEquals(1, shadowOf(play).getItems().length);
		shadowOf(play).clickOnItem(0);
		MusicPlayerActivityTest.waitFor(() -> service.getPlaybackState() == 1000, 20);
		assertEquals("Rain Song", service.getCurrentTrack().title);
		// The whole default list is queued, starting from its first song.
		assertEquals(2, service.getPlaylistSize());
		assertEquals(1000, service.getPlaybackState());
	}

	// By touch, a long press opens the menu only; its release does not also open the list.
	@Test
	public void longPressIsNotAlsoATap() throws Exception {
		launch();
		MusicPlayerActivityTest.clickHeader(activity, 1);
		View row = activity.playListView.getChildAt(1);
		// Aims at the vertical centre of the second row, so both events land on it.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		MusicPlayerActivityTest.touch(activity.playListView, MotionEvent.ACTION_DOWN, 100, y, down, down);
		// Holding for 1000 ms of looper time with the finger down lets the long press fire and
		// show its menu.
		MusicPlayerActivityTest.idle(1000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The release reuses the down time, so the list sees the end of one 1000 ms gesture, not a
		// new tap.
		MusicPlayerActivityTest.touch(activity.playListView, MotionEvent.ACTION_UP, 100, y, down, down + 1000);
		MusicPlayerActivityTest.idle(1000);
		assertEquals(View.VISIBLE, activity.playListView.getVisibility());
		assertEquals(View.GONE, activity.songsPanel.getVisibility());
	}

	/**
	 * Writes a music_collect row directly. The tests use flag 1 for a collect made offline and
	 * cancel 1 for a cancelled one.
	 */
	static void collect(SQLiteDatabase db, int collectId, int musicId, int flag, int cancel) {
		ContentValues row = new ContentValues();
		row.put("id", collectId);
		row.put("muisc_id", musicId);
		row.put("flag", flag);
		row.put("cancel", cancel);
		db.insert("music_collect", null, row);
	}

	/**
	 * Each song gets the same singer. An empty path means the song has no local file.
	 */
	static void musicInfo(SQLiteDatabase db, int musicId, String name, String path) {
		ContentValues row = new ContentValues();
		row.put("muisc_id", musicId);
		row.put("music_name", name);
		row.put("music_singer", "Anna Lake");
		row.put("full_compress_url", "http://127.0.0.1:1/none.mp3");
		row.put("full_highly_path", path);
		db.insert("music_info", null, row);
	}

	// The favourites entry (negative id) opens the collected songs from the database; their
	// rows play and stop, and an uncollect made offline is queued and takes the row off the page.
	@Test
	public void favouritesPageListsAndPlaysCollectedSongs() throws Exception {
		StoreDatabase store = new StoreDatabase(app);
		SQLiteDatabase db = store.getWritableDb();
		// Only 1001 points at a real file, the one setUp wrote, so it is the only row that can be
		// auditioned.
		musicInfo(db, 1001, "Love in the Rain", new File(app.getFilesDir(), "one.mp3").getAbsolutePath());
		musicInfo(db, 1002, "Summer Love", "");
		musicInfo(db, 1003, "Love Letter", "");
		collect(db, 11, 1001, 0, 0);
		collect(db, 12, 1002, 0, 0);
		// Song 1003 is already cancelled, so the favourites count is 2, not 3.
		collect(db, 13, 1003, 0, 1);
		store.close();
		PrefsHelper.putStringPref(app, "login_username", "someone");
		// No active network, so the later uncollect is stored locally instead of being sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		MusicPlayerActivityTest.clickHeader(activity, 1);
		MusicPlaylistItem favourites = activity.playListItems.get(0);
		// The favourites entry is first and has a negative id, which keeps it apart from the
		// database playlists.
		assertTrue(favourites.music.id < 0);
		assertEquals(2, favourites.music.length);

		activity.playListView.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.collectPanel.getVisibility());
		// FavouriteThread reads the list; message 1 shows it
		MusicPlayerActivityTest.waitFor(() -> activity.collectListView.getVisibility() == View.VISIBLE, 20);
		show();
		assertEquals(1, activity.workspace.getCurrentScreen());
		assertEquals(View.VISIBLE, activity.collectListView.getVisibility());
		assertEquals(2, activity.collectAdapter.getCount());
		View row = activity.collectListView.getChildAt(0);
		assertEquals("Love in the Rain", ((TextView) row.findViewById(R.id.musicName)).getText().toString());

		// Audition plays the path from full_highly_path through PlayService.
		row.findViewById(R.id.btnAudition).performClick();
		MusicPlayerActivityTest.waitFor(() -> service.getPlaybackState() == 1000, 20);
		show();
		assertEquals(new File(app.getFilesDir(), "one.mp3").getAbsolutePath(), service.getCurrentTrack().filePath);
		assertEquals(1000, service.getPlaybackState());
		activity.collectListView.getChildAt(0).findViewById(R.id.btnStop).performClick();
		MusicPlayerActivityTest.idle(0);
		assertEquals(1001, service.getPlaybackState());

		// Row 1 is "Summer Love" (1002). Uncollecting it removes the row and lowers the favourites
		// count to 1.
		activity.collectListView.getChildAt(1).findViewById(R.id.btnCollection).performClick();
		MusicPlayerActivityTest.waitFor(() -> activity.collectAdapter.getCount() == 1, 20);
		show();
		assertEquals(1, activity.collectAdapter.getCount());
		assertEquals(1, activity.playListItems.get(0).music.length);
		// Reopened, since the helper was closed after seeding, before reading the row back.
		store.getWritableDb();
		assertEquals(1, store.getMusicCollectByMusicId(1002).cancel);
		store.close();
	}

	// The favourites thread hands its list to the UI thread, which changes the shown list.
	@Test
	public void favouritesListChangesOnTheUiThread() throws Exception {
		StoreDatabase store = new StoreDatabase(app);
		musicInfo(store.getWritableDb(), 1001, "Love in the Rain", "");
		collect(store.getWritableDb(), 11, 1001, 0, 0);
		store.close();
		launch();
		MusicPlayerActivityTest.clickHeader(activity, 1);
		activity.playListView.performItemClick(null, 0, 0);
		// Waits up to 500 × 20 ms for the thread to end. Its result is posted to the main looper,
		// which has not run yet.
		for (int i = 0; i < 500 && activity.favouriteThread != null; i++) {
			Thread.sleep(20);
		}
		// Still empty, showing that the background thread did not change the shown list itself.
		assertEquals(0, activity.collectSongs.size());
		MusicPlayerActivityTest.idle(0);
		assertEquals(1, activity.collectAdapter.getCount());
	}

	static String send(String request) throws Exception {
		String reply = NetworkUtils.sendAndReceive(request);
		// Returns the id from the reply's ddstore.body object, or an empty string when the body
		// has none.
		return new JSONObject(reply).getJSONObject("ddstore").getJSONObject("body").optString("id");
	}

	// Logged in, the screen sends the queued offline collects and cancels, then the server's
	// list replaces the local one.
	@Test
	public void favouritesSyncWithTheServerAfterLogin() throws Exception {
		StoreStub.start();
		Md5Hasher md5 = new Md5Hasher();
		UserInfo user = new UserInfo();
		// A new name on each run, so registration never meets an existing user on the stub server.
		user.name = "plsync" + System.nanoTime();
		user.password = md5.md5("secret");
		// The stored login name is this key, not the user's name, and the collect requests use it.
		String key = md5.md5(user.name + "helloworld");
		send(DdstoreRequests.registerRequest(user, key, "1"));
		send(DdstoreRequests.collectRequest(key, 1001, 1));
		// Both songs are collected on the server, and the id returned for 1002 is kept so the
		// local cancel can refer to it.
		int cancelled = Integer.parseInt(send(DdstoreRequests.collectRequest(key, 1002, 1)));

		StoreDatabase store = new StoreDatabase(app);
		SQLiteDatabase db = store.getWritableDb();
		// Local queue: 1003 collected offline with id 0 and flag 1, and 1002 cancelled locally
		// under the server's id.
		collect(db, 0, 1003, 1, 0);
		collect(db, cancelled, 1002, 0, 1);
		store.close();
		PrefsHelper.putStringPref(app, "login_username", key);
		PrefsHelper.putStringPref(app, "password", user.password);

		launch();
		List<Integer> synced = new ArrayList<Integer>();
		// Polls up to 100 × 100 ms. After the sync, the active rows should be 1001 from the server
		// and 1003 sent from the queue, with 1002 gone.
		for (int i = 0; i < 100 && !synced.equals(List.of(1001, 1003)); i++) {
			Thread.sleep(100);
			synced.clear();
			StoreDatabase check = new StoreDatabase(app);
			// Only rows with flag 0 and cancel 0 count, so queued and cancelled rows stay out.
			Cursor c = check.getWritableDb().rawQuery("SELECT muisc_id FROM music_collect WHERE flag = 0 AND cancel = 0 ORDER BY muisc_id", null);
			while (c.moveToNext()) {
				synced.add(c.getInt(0));
			}
			c.close();
			check.close();
		}
		assertEquals(List.of(1001, 1003), synced);

		MusicPlayerActivityTest.clickHeader(activity, 1);
		activity.playListView.performItemClick(null, 0, 0);
		MusicPlayerActivityTest.waitFor(() -> activity.collectListView.getVisibility() == View.VISIBLE, 20);
		// The favourites page shows the two synced songs.
		assertEquals(2, activity.collectAdapter.getCount());
	}
}
