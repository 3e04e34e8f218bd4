package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telvefen.ddmusic.customerview.LyricView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LyricLoader;
import unnamed.SongInfo;
import unnamed.StoreDatabase;

/**
 * Lyrics on the player tab through the real screen, PlayService, lyric loader and handler, with the
 * store stand-in answering lyric_search_req and serving the .lrc files.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerLyricTest {

	Application app;
	ActivityController<MusicPlayerActivity> controller;
	MusicPlayerActivity activity;
	// the stand-in's 1001 "Love in the Rain" has a lyric (lines at 0, 1.5, 3, 4.5 s), 1002 has none
	SongInfo withLyric;
	SongInfo without;

	@Before
	public void setUp() throws Exception {
		StoreStub.start();
		app = RuntimeEnvironment.getApplication();
		MusicPlayerActivityTest.startService(app);
		withLyric = song(1001, "Love in the Rain");
		without = song(1002, "Summer Love");
		// The tables exist before the screen's own loaders open the database from two threads.
		StoreDatabase db = new StoreDatabase(app);
		db.getWritableDb();
		db.close();
		controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
		activity = controller.get();
		MusicPlayerActivityTest.idle(0);
		render(activity, 400);
		activity.playService.setPlaylist(new SongInfo[] { withLyric, without });
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	static SongInfo song(int id, String title) throws Exception {
		SongInfo song = MusicPlayerActivityTest.song(RuntimeEnvironment.getApplication(), title);
		song.songId = id;
		song.artist = "Anna Lake";
		return song;
	}

	/** Runs main-thread tasks one by one until the lyric area shows "loading" (before any result). */
	void runUntilLoading() {
		for (int i = 0; i < 100 && activity.lrcLoading.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Waits (bounded) until the lyric loader has reported and the handler has applied it. */
	void waitForLyric() throws Exception {
		for (int i = 0; i < 300 && activity.lrcLoading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			MusicPlayerActivityTest.idle(10);
		}
		MusicPlayerActivityTest.idle(0);
	}

	static void render(MusicPlayerActivity activity, int height) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, height);
		root.draw(new Canvas(Bitmap.createBitmap(480, height, Bitmap.Config.ARGB_8888)));
	}

	/** The text LyricView draws highlighted (bold), or null. */
	static String highlighted(LyricView view) {
		final String[] found = { null };
		view.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getTypeface() == Typeface.DEFAULT_BOLD) {
					found[0] = text;
				}
			}
		});
		return found[0];
	}

	// A song's lyric loads when it starts and follows it; a song without one shows "not found".
	@Test
	@Config(qualifiers = "w480dp-h400dp")
	public void lyricFollowsThePlayingSong() throws Exception {
		activity.playIndex(0, true);
		runUntilLoading();
		assertEquals(View.VISIBLE, activity.lrcLoading.getVisibility());
		waitForLyric();
		assertEquals(View.VISIBLE, activity.lyricScroll.getVisibility());
		assertEquals(View.GONE, activity.lrcNotFound.getVisibility());
		assertEquals(4, activity.lyricTask.getLines().size());
		assertEquals("Grey sky over the town", activity.lyricTask.getLines().get(1).text);

		// 2 s in, the progress messages lay the lines out and move the highlight to line 2.
		MusicPlayerActivityTest.idle(2000);
		MusicPlayerActivityTest.waitFor(() -> "Grey sky over the town".equals(highlighted(activity.lyricView)), 0);
		assertEquals(4, activity.lyricTask.getCount());
		assertEquals("Grey sky over the town", highlighted(activity.lyricView));

		// On a short screen the third line (3 s) scrolls up to the middle of the lyric area.
		render(activity, 400);
		MusicPlayerActivityTest.idle(1000);
		MusicPlayerActivityTest.waitFor(() -> "I hear your steps come down".equals(highlighted(activity.lyricView)), 0);
		for (int i = 0; i < 8; i++) {
			MusicPlayerActivityTest.idle(50);
			render(activity, 400);
		}
		assertEquals("I hear your steps come down", highlighted(activity.lyricView));
		int y = activity.lyricTask.getPosition(activity.playService.getPosition());
		assertTrue(y > 0);
		assertEquals(y, activity.lyricScroll.getScrollY());

		activity.playService.playNext();
		MusicPlayerActivityTest.idle(0);
		waitForLyric();
		assertEquals(View.VISIBLE, activity.lrcNotFound.getVisibility());
		assertEquals(View.GONE, activity.lyricScroll.getVisibility());
	}

	// The lyric is drawn at the text sizes the screen's layout gives in sp, on a dense screen too.
	@Test
	@Config(qualifiers = "xhdpi")
	public void lyricTextSizesOnADenseScreen() throws Exception {
		activity.playIndex(0, true);
		MusicPlayerActivityTest.idle(0);
		waitForLyric();
		MusicPlayerActivityTest.idle(2000);
		MusicPlayerActivityTest.waitFor(() -> highlighted(activity.lyricView) != null, 0);
		final float[] sizes = new float[2];
		activity.lyricView.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sizes[paint.getTypeface() == Typeface.DEFAULT_BOLD ? 1 : 0] = paint.getTextSize();
			}
		});
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics), sizes[0], 0.01f);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics), sizes[1], 0.01f);
	}

	// A long lyric (40 lines, one a second) after a short one scrolls with the song: the view
	// grows to its lines.
	@Test
	@Config(qualifiers = "w480dp-h400dp")
	public void longLyricScrollsWithTheSong() throws Exception {
		StringBuilder lrc = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			lrc.append(String.format("[00:%02d.00]line %d\n", i, i));
		}
		File file = new File(app.getFilesDir(), "lyric/Anna Lake - Summer Love.lrc");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(lrc.toString().getBytes("utf-8"));
		}
		// the screen shows the 4-line lyric first
		activity.playIndex(0, true);
		MusicPlayerActivityTest.idle(0);
		waitForLyric();
		render(activity, 400);
		activity.playService.playNext();
		MusicPlayerActivityTest.idle(0);
		waitForLyric();
		assertEquals(40, activity.lyricTask.getLines().size());
		MusicPlayerActivityTest.idle(35000);
		MusicPlayerActivityTest.waitFor(() -> "line 35".equals(highlighted(activity.lyricView)), 0);
		for (int i = 0; i < 8; i++) {
			MusicPlayerActivityTest.idle(50);
			render(activity, 400);
		}
		int y = activity.lyricTask.getPosition(activity.playService.getPosition());
		assertTrue(y > 0);
		assertEquals(y, activity.lyricScroll.getScrollY());
	}

	// The menu's lyric search finds a lyric by name and artist for the playing song; an
	// empty name is refused with its toast.
	@Test
	public void searchLyricByNameAndArtist() throws Exception {
		activity.playIndex(1, true);
		MusicPlayerActivityTest.idle(0);
		waitForLyric();
		assertEquals(View.VISIBLE, activity.lrcNotFound.getVisibility());

		MusicPlayerActivityTest.clickMenu(activity, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.lyricName);
		EditText singer = (EditText) dialog.findViewById(R.id.lyricSinger);
		assertEquals("Summer Love", name.getText().toString());
		name.setText("");
		dialog.findViewById(android.R.id.button1).performClick();
		MusicPlayerActivityTest.idle(0);
		assertEquals(app.getString(R.string.msg_error_songname), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.lrcNotFound.getVisibility());

		MusicPlayerActivityTest.clickMenu(activity, 1);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lyricName)).setText("love letter");
		((EditText) dialog.findViewById(R.id.lyricSinger)).setText("Marco Stone");
		dialog.findViewById(android.R.id.button1).performClick();
		runUntilLoading();
		assertEquals(View.VISIBLE, activity.lrcLoading.getVisibility());
		assertEquals(View.GONE, activity.lrcNotFound.getVisibility());
		waitForLyric();
		assertEquals(View.VISIBLE, activity.lyricScroll.getVisibility());
		assertEquals("Ink on a paper heart", activity.lyricTask.getLines().get(1).text);
	}

	// The line-timing rule: lines in time order (one per time tag), each current from its time to
	// the next line's, the last to the end; none before the first.
	@Test
	public void currentLineAtAGivenTime() throws Exception {
		SongInfo song = song(7, "Timing");
		LyricLoader manager = new LyricLoader(song, app, new Handler(Looper.getMainLooper()), false);
		File file = new File(app.getFilesDir(), "lyric/Anna Lake - Timing.lrc");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("[ar:Anna Lake]\n[00:03.00]three\n[00:00.50]one\n[00:01.00][00:05.00]two\n".getBytes("utf-8"));
		}
		LyricLoader.performDownload(manager, song);
		assertEquals(4, manager.getLines().size());

		LyricView view = new LyricView(activity);
		view.setLyrics(manager);
		int[] times = { 200, 700, 2000, 4000, 600000 };
		String[] lines = { null, "one", "two", "three", "two" };
		for (int i = 0; i < times.length; i++) {
			view.setCurrentTime(times[i]);
			assertEquals("at " + times[i], lines[i], highlighted(view));
		}
	}
}
