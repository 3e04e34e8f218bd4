package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.player.IPlayService;
import com.telvefen.ddmusic.player.PlayService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.SongInfo;
import unnamed.StoreDatabase;

/**
 * The player tab's jobs through the real screen, PlayService and handler, joined as the app joins
 * them (bindService hands the activity PlayService's binder). Songs are small local files; the
 * MediaPlayer shadow plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

	static final int DURATION = 200000;

	Application app;
	PlayService service;
	ActivityController<MusicPlayerActivity> controller;
	SongInfo[] songs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = startService(app);
		songs = new SongInfo[] { song(app, "Alpha"), song(app, "Beta"), song(app, "Gamma") };
	}

	@After
	public void tearDown() {
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Creates PlayService and lets bindService hand out its binder. */
	static PlayService startService(Application app) {
		PlayService service = Robolectric.setupService(PlayService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
				service.onBind(new Intent(app, PlayService.class)));
		return service;
	}

	/** A local audio file the MediaPlayer shadow knows (200 s, prepared after 10 ms). */
	static SongInfo song(Context context, String title) throws Exception {
		File file = new File(context.getFilesDir(), title + ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(DURATION, 10));
		return new SongInfo(title.hashCode() & 0xffff, "Artist", "Album", title, file.getAbsolutePath(), title,
				file.length(), "", 0, 0);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets the real background threads (progress, play-song) run, then delivers what they posted. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			idle(20);
		}
	}

	/**
	 * Lets the real background threads run until done holds (10 s at most), delivering what they
	 * post; each pass moves the main looper's clock on by step ms.
	 */
	static void waitFor(BooleanSupplier done, long step) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle(step);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	MusicPlayerActivity launch(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
		idle(0);
		render(controller.get());
		return controller.get();
	}

	MusicPlayerActivity launch() throws Exception {
		return launch(new Intent(app, MusicPlayerActivity.class));
	}

	/**
	 * Lays the window out at 480x800 and draws two frames, which also runs the workspace's
	 * scroller: the last scroll step and the commit of the new screen take one frame each.
	 */
	static void render(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		root.draw(canvas);
	}

	static int drawableOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static MediaPlayer player(PlayService service) {
		return PlayService.getMediaPlayer(service);
	}

	/** The header entries (MenuBarItem views), left to right. */
	static List<View> headerItems(MusicPlayerActivity activity) {
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < activity.headerMenu.getChildCount(); i++) {
			View child = activity.headerMenu.getChildAt(i);
			if (child.findViewById(R.id.itemText) != null) {
				items.add(child);
			}
		}
		return items;
	}

	static void clickHeader(MusicPlayerActivity activity, int index) {
		headerItems(activity).get(index).performClick();
		// a snap takes 2 ms per pixel: two 480 px screens take 1.92 s
		idle(2000);
		render(activity);
	}

	/** Taps the popup menu entry with the given MenuEntry id. */
	static void clickMenu(MusicPlayerActivity activity, int entryId) {
		GridView grid = (GridView) activity.menuPanel.findViewById(R.id.menu_gridview);
		for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
			if (activity.menuPopup.getItem(pos).id == entryId) {
				grid.performItemClick(null, pos, pos);
				idle(0);
				return;
			}
		}
		throw new AssertionError("menu entry " + entryId + " not shown");
	}

	/** The MENU key as the window delivers it (the decor view hands it to the options panel). */
	static void pressMenuKey(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(0);
	}

	static void touch(View target, int action, float x, float y, long downTime, long time) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		target.dispatchTouchEvent(event);
		event.recycle();
	}

	// The splash hands over to this screen when its start-up sync succeeds.
	@Test
	public void splashOpensThePlayerScreen() throws Exception {
		StoreStub.start();
		HomePageActivity splash = HomePageActivityTest.runSplash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MusicPlayerActivity activity = launch(next);
		assertNotNull(MusicPlayerActivity.getPlayService(activity));
		assertEquals(0, activity.workspace.getCurrentScreen());
		assertEquals(0, activity.headerMenu.getSelectedIndex());
		assertEquals(4, headerItems(activity).size());
	}

	// action_music_play with a music_info id plays that song, at launch and in onNewIntent.
	@Test
	public void launchIntentPlaysThatSong() throws Exception {
		StoreDatabase db = new StoreDatabase(app);
		for (int i = 0; i < 2; i++) {
			ContentValues row = new ContentValues();
			row.put("muisc_id", 77 + i);
			row.put("music_name", songs[i].title);
			row.put("music_singer", "Artist");
			row.put("full_compress_url", "http://127.0.0.1:1/none.mp3");
			row.put("full_highly_path", songs[i].filePath);
			db.getWritableDb().insert("music_info", null, row);
		}
		db.close();

		MusicPlayerActivity activity = launch(new Intent(app, MusicPlayerActivity.class)
				.setAction("action_music_play").putExtra("data_music_play_id", 77));
		waitFor(() -> activity.btnGoBack.getText().toString().contains("Alpha"), 20);
		assertEquals(songs[0].filePath, service.getCurrentTrack().filePath);
		assertEquals(1000, service.getPlaybackState());
		assertTrue(shadowOf(player(service)).isReallyPlaying());
		assertTrue(activity.btnGoBack.getText().toString().contains("Alpha"));
		// the open list has no songs: the song plays to its end and the app goes on
		idle(DURATION + 100);
		assertEquals(1001, service.getPlaybackState());

		controller.newIntent(new Intent(app, MusicPlayerActivity.class)
				.setAction("action_music_play").putExtra("data_music_play_id", 78));
		waitFor(() -> activity.btnGoBack.getText().toString().contains("Beta"), 20);
		assertEquals(songs[1].filePath, service.getCurrentTrack().filePath);
		assertTrue(activity.btnGoBack.getText().toString().contains("Beta"));
	}

	// The player buttons drive the service, the screen follows EVENT_*, and the now-playing
	// notification opens this screen.
	@Test
	public void playPauseNextPreviousFromTheButtons() throws Exception {
		MusicPlayerActivity activity = launch();
		activity.playService.setPlaylist(songs);
		ImageView play = (ImageView) activity.findViewById(R.id.btnPlay);

		play.performClick();
		idle(100);
		assertEquals(songs[0].filePath, service.getCurrentTrack().filePath);
		assertTrue(shadowOf(player(service)).isReallyPlaying());
		assertEquals(android.R.drawable.ic_media_pause, drawableOf(play));
		assertEquals(app.getString(R.string.text_play_song, songs[0].toString()), activity.btnGoBack.getText().toString());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(900000001);
		assertNotNull(note);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(MusicPlayerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("action_music_play", open.getAction());

		play.performClick();
		idle(100);
		assertEquals(1002, service.getPlaybackState());
		assertEquals(android.R.drawable.ic_media_play, drawableOf(play));
		assertTrue(shadowOf(nm).getNotification(900000001).extras.getString(Notification.EXTRA_TEXT).startsWith("Paused"));

		play.performClick();
		idle(100);
		assertEquals(1000, service.getPlaybackState());
		assertEquals(songs[0].filePath, service.getCurrentTrack().filePath);

		activity.findViewById(R.id.btnNext).performClick();
		idle(100);
		assertEquals(songs[1].filePath, service.getCurrentTrack().filePath);
		assertTrue(shadowOf(player(service)).isReallyPlaying());
		assertTrue(activity.btnGoBack.getText().toString().contains("Beta"));

		activity.findViewById(R.id.btnPrev).performClick();
		idle(100);
		assertEquals(songs[0].filePath, service.getCurrentTrack().filePath);
		assertTrue(activity.btnGoBack.getText().toString().contains("Alpha"));
	}

	// Elapsed/total time and the buffering text follow the progress thread; a drag on the
	// seek bar seeks.
	@Test
	public void progressBufferingAndSeek() throws Exception {
		MusicPlayerActivity activity = launch();
		activity.playService.setPlaylist(songs);
		activity.playIndex(0, true);
		idle(5010);
		waitFor(() -> "00:05".equals(activity.pendingText.getText().toString()), 0);
		assertEquals("03:20", activity.durationText.getText().toString());
		assertEquals("00:05", activity.pendingText.getText().toString());
		assertEquals(DURATION, activity.seekBar.getMax());

		MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(service, "playerListener");
		listener.onBufferingUpdate(player(service), 40);
		String loading = app.getString(R.string.MusicLoading, app.getString(R.string.text_play_song, songs[0].toString()), 40);
		waitFor(() -> loading.equals(activity.btnGoBack.getText().toString()), 0);

		// A drag across the bar, dispatched from the window, ends near 3/4 of the song.
		int[] at = new int[2];
		activity.seekBar.getLocationInWindow(at);
		View root = activity.getWindow().getDecorView();
		float y = at[1] + activity.seekBar.getHeight() / 2f;
		float left = at[0] + activity.seekBar.getPaddingLeft();
		float width = activity.seekBar.getWidth() - activity.seekBar.getPaddingLeft() - activity.seekBar.getPaddingRight();
		long down = SystemClock.uptimeMillis();
		touch(root, MotionEvent.ACTION_DOWN, left + width * 0.25f, y, down, down);
		touch(root, MotionEvent.ACTION_MOVE, left + width * 0.5f, y, down, down + 50);
		touch(root, MotionEvent.ACTION_MOVE, left + width * 0.75f, y, down, down + 100);
		touch(root, MotionEvent.ACTION_UP, left + width * 0.75f, y, down, down + 150);
		idle(0);
		assertFalse(activity.isSeeking);
		assertEquals(0, activity.workspace.getCurrentScreen());
		assertEquals(DURATION * 0.75, service.getPosition(), DURATION * 0.02);
	}

	// The vertical bar sets the music stream volume and its icon.
	@Test
	public void volumeBarSetsStreamVolumeAndIcon() throws Exception {
		MusicPlayerActivity activity = launch();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		View bar = activity.findViewById(R.id.volumeBar);
		ImageView icon = (ImageView) activity.findViewById(R.id.btnVolume);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		long down = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 0, down, down);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0, down, down + 20);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_volume_0, drawableOf(icon));

		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight(), down, down + 40);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight(), down, down + 60);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_volume_2, drawableOf(icon));
	}

	// The mode button (or the menu) opens the play-mode dialog; the choice reaches the
	// service, the prefs and the icon.
	@Test
	public void playModeDialogSetsServicePrefsAndIcon() throws Exception {
		MusicPlayerActivity activity = launch();
		activity.findViewById(R.id.btnMode).performClick();
		idle(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle(0);
		assertEquals(1, service.getShuffleMode());
		assertEquals(0, service.getRepeatMode());
		assertEquals("1", unnamed.PrefsHelper.getStringPref(app, "randomMode"));
		assertEquals("1", unnamed.PrefsHelper.getStringPref(app, "playMode"));
		assertEquals(R.drawable.music_mode_random, drawableOf(activity.btnMode));

		clickHeader(activity, 3);
		clickMenu(activity, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle(0);
		assertEquals(0, service.getShuffleMode());
		assertEquals(2, service.getRepeatMode());
		assertEquals("3", unnamed.PrefsHelper.getStringPref(app, "playMode"));
		assertEquals(R.drawable.music_mode_one, drawableOf(activity.btnMode));
	}

	// The sleep timer is set in minutes from the menu and the same entry cancels it; when
	// it fires, playback stops and the screen closes.
	@Test
	public void sleepTimerSetCancelAndFire() throws Exception {
		MusicPlayerActivity activity = launch();
		activity.playService.setPlaylist(songs);
		activity.playIndex(0, true);
		idle(100);
		clickHeader(activity, 3);
		clickMenu(activity, 7);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView minutes = (TextView) dialog.findViewById(R.id.dialogText);
		assertEquals("30", minutes.getText().toString());
		minutes.setText("2");
		HomePageActivityTest.clickPositive(dialog);
		assertEquals(120000L, service.getScheduledTime());
		assertEquals(app.getString(R.string.msg_set_closetime, "2"), ShadowToast.getTextOfLatestToast());

		clickHeader(activity, 3);
		clickMenu(activity, 7);
		assertEquals(-1L, service.getScheduledTime());
		assertEquals(app.getString(R.string.msg_cancel_closetime), ShadowToast.getTextOfLatestToast());

		// an empty entry sets no timer and claims none
		clickHeader(activity, 3);
		clickMenu(activity, 7);
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialogText)).setText("");
		HomePageActivityTest.clickPositive(dialog);
		assertEquals(-1L, service.getScheduledTime());
		assertEquals(app.getString(R.string.msg_cancel_closetime), ShadowToast.getTextOfLatestToast());

		clickHeader(activity, 3);
		clickMenu(activity, 7);
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialogText)).setText("0");
		HomePageActivityTest.clickPositive(dialog);
		waitFor(activity::isFinishing, 0);
		assertEquals(1001, service.getPlaybackState());
		assertEquals(-1L, service.getScheduledTime());
	}

	/** MediaStore stand-in: inserts get an id, so a ringtone uri can be set. */
	public static class MediaStoreStub extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return "audio/mp3"; }
		public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "5"); }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	// The menu sets the current song as the phone's ringtone.
	@Test
	public void ringtoneFromTheMenu() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		MusicPlayerActivity activity = launch();
		activity.playService.setPlaylist(songs);
		activity.playIndex(1, true);
		idle(100);
		clickHeader(activity, 3);
		clickMenu(activity, 3);
		assertEquals(app.getString(R.string.msg_set_ringtone_success), ShadowToast.getTextOfLatestToast());
		String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
		assertNotNull(ringtone);
		assertTrue(ringtone, ringtone.startsWith("content://media/"));
	}

	// Header entries and swipes switch pages and keep the header in step; entry 3 and the
	// MENU key open and close the popup menu, masking the pages meanwhile.
	@Test
	public void tabsSwipesAndPopupMenu() throws Exception {
		MusicPlayerActivity activity = launch();
		clickHeader(activity, 1);
		assertEquals(1, activity.workspace.getCurrentScreen());
		assertEquals(1, activity.headerMenu.getSelectedIndex());
		assertEquals(0, activity.menuPopup.getItem(0).id);

		long down = SystemClock.uptimeMillis();
		View ws = activity.workspace;
		touch(ws, MotionEvent.ACTION_DOWN, 400, 300, down, down);
		touch(ws, MotionEvent.ACTION_MOVE, 300, 300, down, down + 20);
		touch(ws, MotionEvent.ACTION_MOVE, 150, 300, down, down + 40);
		touch(ws, MotionEvent.ACTION_UP, 100, 300, down, down + 60);
		idle(1500);
		render(activity);
		assertEquals(2, activity.workspace.getCurrentScreen());
		assertEquals(2, activity.headerMenu.getSelectedIndex());

		clickHeader(activity, 3);
		assertEquals(View.VISIBLE, activity.menuPanel.getVisibility());
		assertFalse(activity.lyricScroll.isEnabled());
		assertFalse(activity.playListPanel.isFocusable());
		assertEquals(3, activity.headerMenu.getSelectedIndex());
		clickHeader(activity, 3);
		assertEquals(View.GONE, activity.menuPanel.getVisibility());
		assertTrue(activity.lyricScroll.isEnabled());
		assertEquals(2, activity.headerMenu.getSelectedIndex());

		clickHeader(activity, 0);
		assertEquals(0, activity.workspace.getCurrentScreen());
		assertEquals(1, activity.menuPopup.getItem(0).id);
		pressMenuKey(activity);
		assertEquals(View.VISIBLE, activity.menuPanel.getVisibility());
		assertEquals(3, activity.headerMenu.getSelectedIndex());
		pressMenuKey(activity);
		assertEquals(View.GONE, activity.menuPanel.getVisibility());
		assertEquals(0, activity.headerMenu.getSelectedIndex());
	}

	// A page chosen before the screen's first layout is the one shown once it is laid out.
	@Test
	public void aPageChosenBeforeLayoutIsShown() throws Exception {
		controller = Robolectric.buildActivity(MusicPlayerActivity.class).create();
		MusicPlayerActivity activity = controller.get();
		MusicPlayerActivity.setCurrentTab(activity, 1);
		controller.start().postCreate(null).resume().visible();
		idle(0);
		assertEquals(1, activity.workspace.getCurrentScreen());
		assertEquals(1, activity.headerMenu.getSelectedIndex());
		assertEquals(activity.workspace.getChildAt(1).getLeft(), activity.workspace.getScrollX());
	}
}
