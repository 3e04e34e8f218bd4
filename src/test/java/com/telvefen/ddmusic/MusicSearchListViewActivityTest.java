/*
 * Drives the search activity in Robolectric against the store server that StoreStub runs, checking
 * the hot-keyword cloud, searches started by a keyword tap or by typing, paging, opening a result
 * in the player, and the error toasts. Every test opens the screen through open(), which waits
 * until the cloud holds ten buttons, and then polls with waitFor, because replies come from
 * background work and are posted to the main looper. items reads the activity's display list,
 * where a SubjectListItem page header comes before the MusicListCategoryItem rows of its page.
 * Tests that make the server unreachable call StoreStub.start() in a finally block so later steps
 * and tests see the working port again.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MusicListCategoryItem;
import unnamed.SubjectListItem;

/**
 * The search screen's jobs against the store stand-in: hot keywords, search by keyword tap or by
 * typing, paging, opening a result in the player, and the error messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchListViewActivityTest {

	/**
	 * Keywords the server returns for the first hot-keyword page. open() waits for ten buttons, so
	 * the screen shows only part of this list; the assertions use containsAll, which checks
	 * membership and not order.
	 */
	static final List<String> PAGE1 = Arrays.asList("love", "rain", "blue", "night", "road", "moon", "star",
			"city", "ocean", "bird", "river");
	/**
	 * Keywords of the second page, checked the same way once the more button has been clicked.
	 */
	static final List<String> PAGE2 = Arrays.asList("fire", "golden", "dance", "morning", "winter", "summer",
			"paper", "silent", "lights", "little", "harbor");

	@Before
	public void setUp() throws Exception {
		// start() launches the server process only on its first call, but it always resets the
		// host and port properties, which undoes an unreachable() left over from an earlier test.
		StoreStub.start();
	}

	/**
	 * Drains the main looper's queued tasks and then tests the condition, so callbacks posted by
	 * background threads run before each check. It sleeps 20 ms between rounds and fails the test
	 * once 15 seconds have passed.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Opens the screen and waits for the keyword cloud. */
	static MusicSearchListViewActivity open() throws Exception {
		// setup() runs create, start and resume. The wait for exactly ten buttons means the first
		// keyword page has been placed in the layout.
		MusicSearchListViewActivity a = Robolectric.buildActivity(MusicSearchListViewActivity.class).setup().get();
		waitFor(() -> keywords(a).size() == 10);
		return a;
	}

	static List<String> keywords(MusicSearchListViewActivity a) {
		List<String> words = new ArrayList<>();
		// Every child of the keyword layout is cast to Button, so any other view type throws
		// ClassCastException. Buttons with empty text are skipped, so a blank button never counts
		// toward the ten.
		ViewGroup abs = a.findViewById(R.id.absLayout);
		for (int i = 0; i < abs.getChildCount(); i++) {
			String text = ((android.widget.Button) abs.getChildAt(i)).getText().toString();
			if (text.length() > 0) {
				words.add(text);
			}
		}
		return words;
	}

	static ArrayList items(MusicSearchListViewActivity a) {
		// Returns the activity's display list as a raw ArrayList. Callers cast each entry to a
		// header or a song row by its position.
		return MusicSearchListViewActivity.getDisplayItems(a);
	}

	/** Types a keyword and taps the search icon; waits for the given number of list entries. */
	static void search(MusicSearchListViewActivity a, String word, int entries) throws Exception {
		AutoCompleteTextView edit = a.findViewById(R.id.edtSearch);
		// Gives the field focus, as a user tap would, before the text is set and the search icon
		// is clicked. The wait counts list entries with headers included, so passing 0 waits for
		// an empty list.
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(word);
		a.findViewById(R.id.btnSearchDelete).performClick();
		waitFor(() -> items(a).size() == entries);
	}

	static String header(MusicSearchListViewActivity a, int index) {
		// Reads the text of a page header. It throws ClassCastException if the entry at that index
		// is a song row.
		return ((SubjectListItem) items(a).get(index)).text;
	}

	@Test
	public void hotKeywordsFlyInAndMoreFetchesTheNextTenAndTheCacheServesTheNextOpen() throws Exception {
		MusicSearchListViewActivity a = open();
		assertTrue(PAGE1.containsAll(keywords(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.absLayout).getVisibility());

		// Asks for the next hot-keyword page. The cloud counts as replaced once every shown
		// keyword comes from PAGE2.
		a.findViewById(R.id.btnMoreSearch).performClick();
		waitFor(() -> PAGE2.containsAll(keywords(a)));

		// The last page fetched is cached; the next open shows it without the server.
		StoreStub.unreachable();
		try {
			// A second activity instance. With the port closed, it can show PAGE2 only if the page
			// was kept from the earlier fetch.
			MusicSearchListViewActivity b = open();
			assertTrue(PAGE2.containsAll(keywords(b)));
		} finally {
			StoreStub.start();
		}

		// A page past the end comes back empty: it is padded with the first ten keywords.
		a.findViewById(R.id.btnMoreSearch).performClick();
		waitFor(() -> PAGE1.containsAll(keywords(a)));
		// The padding keeps the cloud at exactly ten buttons.
		assertEquals(10, keywords(a).size());
	}

	@Test
	public void tappingAKeywordSearchesAndTappingAResultOpensThePlayer() throws Exception {
		MusicSearchListViewActivity a = open();
		ViewGroup abs = a.findViewById(R.id.absLayout);
		// Clicks the button labelled rain through the same click path that a tap uses.
		for (int i = 0; i < abs.getChildCount(); i++) {
			if (((android.widget.Button) abs.getChildAt(i)).getText().toString().equals("rain")) {
				abs.getChildAt(i).performClick();
			}
		}
		// Five entries are one header followed by the four songs of a single page, which matches
		// the "Page 1 of 1" header.
		waitFor(() -> items(a).size() == 5);
		assertEquals("Page 1 of 1", header(a, 0));
		MusicListCategoryItem first = (MusicListCategoryItem) items(a).get(1);
		assertEquals(1001, first.musicInfo.musicId);
		ListView list = a.findViewById(R.id.listViewClassification);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("rain", ((AutoCompleteTextView) a.findViewById(R.id.edtSearch)).getText().toString());

		// getView builds a real row for position 1, the first song after the header, so
		// performItemClick has a view to pass to the listener.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 0);
		// The click starts the player activity with a play action and the song id as an int extra.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("action_music_play", started.getAction());
		assertEquals(1001, started.getIntExtra("data_music_play_id", 0));
	}

	@Test
	public void typedSearchPagesToTheEndAndJoinsTheHistory() throws Exception {
		MusicSearchListViewActivity a = open();
		// An empty keyword leaves the list empty and the progress bar hidden.
		search(a, "", 0);
		assertEquals(View.GONE, a.findViewById(R.id.progressbarLayout).getVisibility());

		// Eleven entries are one header and ten songs, the first of two pages. The searched word
		// then becomes the first suggestion in the search field's adapter.
		search(a, "love", 11);
		assertEquals("Page 1 of 2", header(a, 0));
		ListAdapter history = ((AutoCompleteTextView) a.findViewById(R.id.edtSearch)).getAdapter();
		assertEquals("love", history.getItem(0));

		ListView list = a.findViewById(R.id.listViewClassification);
		int count = list.getAdapter().getCount();
		// A next page that fails is asked for again at the next scroll to the end.
		StoreStub.unreachable();
		try {
			// A first visible position of 0 with the visible count equal to the total count means
			// the end of the list is on screen, which asks for the next page.
			a.onScroll(list, 0, count, count);
			waitFor(() -> a.getString(R.string.networkwrong).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StoreStub.start();
		}
		// With the server back, the same scroll asks for page 2 again. This shows the failed
		// request did not stop a later one.
		a.onScroll(list, 0, count, count);
		// Worked count: the 11 entries of page 1 plus a header and three songs of page 2 make 14.
		// The page 2 header therefore sits at index 11.
		waitFor(() -> items(a).size() == 14);
		assertEquals("Page 2 of 2", header(a, 11));
		assertEquals(0, list.getFooterViewsCount());

		// The last page is shown: the end of the list asks for nothing more (a request would set
		// the guard at once).
		a.onScroll(list, 0, 14, 14);
		// The guard is read right after onScroll, before any idling. A request started from that
		// call would already show as true here.
		assertFalse(ReflectionHelpers.<Boolean>getField(a, "isLoadingMore"));
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper is drained, the list is unchanged at 14 entries.
		assertEquals(14, items(a).size());
	}

	@Test
	public void theServersErrorShowsItsMessageAndBackCloses() throws Exception {
		MusicSearchListViewActivity a = open();
		// zzz matches nothing. The reply ends in the fetch_no_data toast and an empty list.
		search(a, "zzz", 0);
		waitFor(() -> a.getString(R.string.fetch_no_data).equals(ShadowToast.getTextOfLatestToast()));

		StoreStub.unreachable();
		try {
			// With the port closed, a search for rain also ends with no entries and with the
			// network-error toast.
			search(a, "rain", 0);
			waitFor(() -> a.getString(R.string.networkwrong).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StoreStub.start();
		}

		// A back key-down event is enough to finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
