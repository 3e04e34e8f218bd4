package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvefen.ddmusic.player.PlayService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.TopListLoadTask;
import unnamed.MusicItem;
import unnamed.MusicListCategoryItem;
import unnamed.SpecialInfoListItem;
import unnamed.StoreDatabase;
import unnamed.SubjectListItem;

/**
 * The online tab's jobs through the real screen against the store stand-in: top list, category
 * tree with its images, specials, a category's songs, the tab's keyword search, the search
 * button and the server's error message.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerOnlineTest {

	Application app;
	PlayService service;
	ActivityController<MusicPlayerActivity> controller;
	MusicPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		StoreStub.start();
		app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted before the screen starts, for code that checks the
		// storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = Robolectric.setupService(PlayService.class);
		// The service's binder is registered for its component name, so the screen's bindService
		// connects to this very instance. Tests can then read its current track and playback state
		// directly.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
				service.onBind(new Intent(app, PlayService.class)));
		// the store's tables exist before the screen's threads open it
		StoreDatabase db = new StoreDatabase(app);
		db.getWritableDb();
		db.close();
		controller = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)).setup();
		activity = controller.get();
		// Laying the screen out before switching tabs gives the workspace real sizes to switch
		// between.
		render();
		MusicPlayerActivity.setCurrentTab(activity, 2);
		// Runs main-thread messages due within the next 2.5 s of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		waitFor(() -> activity.workspace.getCurrentScreen() == 2 && activity.categoryListView.getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** Lets background tasks run and delivers what they post, until cond holds (10 s at most). */
	void waitFor(Callable<Boolean> cond) throws Exception {
		// The deadline is wall-clock time, because the background threads run in real time while
		// the main looper's clock only moves when idled.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Rendering on every round makes newly shown lists create their children, which the
			// tests read through getChildAt.
			render();
			if (cond.call()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that becomes true
			// on the final round still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	void render() {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A list without an adapter yields an empty name list. The adapter check runs on every
		// pass.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MusicItem) {
				names.add(((MusicItem) item).path);
			} else if (item instanceof MusicListCategoryItem) {
				names.add(((MusicListCategoryItem) item).musicInfo.name);
			} else if (item instanceof SpecialInfoListItem) {
				names.add(((SpecialInfoListItem) item).specialInfo.path);
			} else if (item instanceof SubjectListItem) {
				// Subject rows are the page headers; the "# " prefix keeps them apart from song
				// names in comparisons.
				names.add("# " + ((SubjectListItem) item).text);
			}
		}
		return names;
	}

	void clickRow(ListView list, String name) throws Exception {
		// indexOf takes the first match; passing the name as the message makes a missing row fail
		// with that name.
		int position = names(list).indexOf(name);
		assertTrue(name, position >= 0);
		list.performItemClick(null, position, 0);
	}

	/** Scrolls the list to its last row, above the footer when there is one. */
	void scrollToEnd(ListView list) {
		// getCount includes footer views. For 10 songs plus a page header and a footer, the count
		// is 12 and the selection 12 - 1 - 1 = 10, the last data row.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		render();
	}

	static String footerText(ListView list) {
		// The footer view comes from the screen through its static getter, so the list's context
		// is cast back to the screen.
		return ((TextView) MusicPlayerActivity.getFooterView((MusicPlayerActivity) list.getContext())
				.findViewById(R.id.foottext)).getText().toString();
	}

	@Test
	public void topListShowsTheSixEntriesWithTheirIcons() throws Exception {
		assertEquals("[New songs, Hot songs, Categories, New specials, Hot specials, Ringtones]",
				names(activity.categoryListView).toString());
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		// getChildAt(0) is the first visible row, which exists only because setUp and waitFor have
		// rendered the list.
		View row = activity.categoryListView.getChildAt(0);
		assertNotNull(((ImageView) row.findViewById(R.id.imgViewTopicPicture)).getDrawable());
		assertEquals("New songs", ((TextView) row.findViewById(R.id.txtTopicName)).getText().toString());
	}

	@Test
	public void categoryTreeOpensAGroupAndLoadsItsIcons() throws Exception {
		clickRow(activity.categoryListView, "Categories");
		waitFor(() -> activity.expandListView.getVisibility() == View.VISIBLE);
		ExpandableListView tree = activity.expandListView;
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("Pop", ((MusicItem) tree.getExpandableListAdapter().getGroup(0)).path);

		// On an expandable list, a click at flat position 0 toggles the first group.
		tree.performItemClick(null, 0, 0);
		waitFor(() -> tree.isGroupExpanded(0));
		assertEquals("Pop ballads", ((MusicItem) tree.getExpandableListAdapter().getChild(0, 0)).path);
		assertEquals("Dance pop", ((MusicItem) tree.getExpandableListAdapter().getChild(0, 1)).path);

		// display_icon and display_save are on: the group icons come over HTTP into .ddle files
		waitFor(() -> DeviceInfo.getAppDirFile("category_301.ddle").exists()
				&& DeviceInfo.getAppDirFile("category_303.ddle").exists());

		// a child opens its songs; BACK goes back to the tree, then to the top list
		tree.performItemClick(null, 1, 0);
		waitFor(() -> activity.songListView.getVisibility() == View.VISIBLE);
		// Each page starts with a "# Page x of y" header row, ahead of its songs.
		assertEquals("[# Page 1 of 1, Love in the Rain, Endless Love, First Love, Only Love]",
				names(activity.songListView).toString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> tree.getVisibility() == View.VISIBLE);
		// The first Back returns from the songs to the tree. The second leaves the tree for the
		// top list, where the search button shows again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> tree.getVisibility() == View.GONE && activity.searchButton.getVisibility() == View.VISIBLE);
	}

	@Test
	public void treeWithoutDisplayIconShowsTheAppIcon() throws Exception {
		// commit() writes the preference synchronously, so the tree opened next already sees icons
		// turned off.
		SettingsActivity.loadPreferences(app).edit().putBoolean(SettingsActivity.KEY_DISPLAY_ICON, false).commit();
		clickRow(activity.categoryListView, "Ringtones");
		waitFor(() -> activity.expandListView.getVisibility() == View.VISIBLE);
		View group = activity.expandListView.getChildAt(0);
		ImageView icon = (ImageView) group.findViewById(R.id.imgViewTopicPicture);
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// With icons off, no icon file is saved for group 659 either.
		assertFalse(DeviceInfo.getAppDirFile("category_659.ddle").exists());
		// 662 has its rings directly: a count instead of an arrow, and a click opens them
		View leaf = activity.expandListView.getChildAt(3);
		assertEquals("3", ((TextView) leaf.findViewById(R.id.txtTopicChildCount)).getText().toString());
		activity.expandListView.performItemClick(null, 3, 0);
		waitFor(() -> activity.songListView.getVisibility() == View.VISIBLE);
		// Four rows: the page header plus the 3 rings the leaf's count shows.
		assertEquals(4, names(activity.songListView).size());
	}

	@Test
	public void specialsListAndOneSpecialsSongs() throws Exception {
		clickRow(activity.categoryListView, "New specials");
		waitFor(() -> activity.specialView.getVisibility() == View.VISIBLE);
		ListView specials = (ListView) activity.specialView;
		// Special paths hold name and singer joined by "##"; the row views below show the two
		// halves separately.
		assertEquals("[# Page 1 of 1, Rainy Days##Anna Lake, Night Roads##The Night Owls]", names(specials).toString());
		// Child 1 is the first special, because child 0 is the page header row.
		View row = specials.getChildAt(1);
		assertEquals("Rainy Days", ((TextView) row.findViewById(R.id.musicSepcialName)).getText().toString());
		assertEquals("Anna Lake", ((TextView) row.findViewById(R.id.musicSpecialSinger)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.txtTopicChildCount)).getText().toString());

		clickRow(specials, "Rainy Days##Anna Lake");
		ListView results = (ListView) activity.findViewById(R.id.onlineResultList);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.searchView.getVisibility());
		assertEquals("[# Page 1 of 1, Love in the Rain, Summer Love, Only Love, Hometown]", names(results).toString());
		// Songs of a special reuse the search result list, with the search view shown but its
		// search bar hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.onlineSearchBar).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> specials.getVisibility() == View.VISIBLE && activity.searchView.getVisibility() == View.GONE);
	}

	@Test
	public void categorySongsPageWithFooterAndPlayFromARow() throws Exception {
		clickRow(activity.categoryListView, "New songs");
		ListView songs = activity.songListView;
		waitFor(() -> songs.getVisibility() == View.VISIBLE);
		// Page 1 of 2 gives 11 rows: one header plus 10 songs. A footer reading "loading" stands
		// for the second page.
		assertEquals(11, names(songs).size());
		assertEquals("# Page 1 of 2", names(songs).get(0));
		assertEquals(1, songs.getFooterViewsCount());
		assertEquals(app.getString(R.string.loading), footerText(songs));

		scrollToEnd(songs);
		// Page 2 adds its header and 2 songs, so 11 + 3 = 14.
		waitFor(() -> names(songs).size() == 14);
		assertEquals("[# Page 2 of 2, After the Rain, Rain on the Roof]", names(songs).subList(11, 14).toString());
		scrollToEnd(songs);
		// After the last page has loaded, the same footer reads the page-end text.
		assertEquals(app.getString(R.string.page_end), footerText(songs));

		// the row's play button plays that song on the service, also after the favourites took
		// the played list and the tab shows again
		activity.currentList = new ArrayList();
		// Replacing currentList and firing the screen change 1 to 2 stand for another tab having
		// taken the played list, then this tab coming back.
		activity.onScreenChanged(1, 2);
		songs.setSelection(0);
		render();
		// The adapter position first visible + 2 matches child view 2, whose play button is
		// clicked below.
		MusicListCategoryItem item = (MusicListCategoryItem) songs.getAdapter().getItem(songs.getFirstVisiblePosition() + 2);
		// Media info for the song's path lets the shadow player prepare it: 4000 ms long, ready
		// after a 10 ms delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.listItemInfo.filePath),
				new ShadowMediaPlayer.MediaInfo(4000, 10));
		songs.getChildAt(2).findViewById(R.id.btnAudition).performClick();
		waitFor(() -> service.getCurrentTrack() != null);
		assertEquals(item.musicInfo.name, service.getCurrentTrack().displayName);
	}

	/** Binds row 1 again into its view, as a redraw of the list does. */
	static View row(ListView list) {
		// Passing the current child as convertView binds that row again from current state, so
		// checks see changes without reopening the list.
		return list.getAdapter().getView(1, list.getChildAt(1), list);
	}

	static boolean shown(ListView list, int id) {
		return row(list).findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int background(ListView list, int id) {
		return shadowOf(row(list).findViewById(id).getBackground()).getCreatedFromResId();
	}

	// An online row follows the player, a finished download (delete button, ringtone from the
	// file) and the collect toggle without the list being reopened.
	@Test
	public void songRowFollowsThePlayerADownloadAndCollects() throws Exception {
		String key = MusicSearchRowTest.login();
		activity.findViewById(R.id.onlineKeywordButton).performClick();
		MusicPlayerActivity.getSearchEdit(activity).setText("rain");
		activity.findViewById(R.id.onlineSearchGo).performClick();
		ListView results = (ListView) activity.findViewById(R.id.onlineResultList);
		// Five rows: the page header plus the four hits for "rain".
		waitFor(() -> names(results).size() == 5);
		MusicListCategoryItem item = (MusicListCategoryItem) results.getAdapter().getItem(1);
		assertEquals(1001, item.musicInfo.musicId);

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.listItemInfo.filePath),
				new ShadowMediaPlayer.MediaInfo(4000, 10));
		row(results).findViewById(R.id.btnAudition).performClick();
		// The row's stop button must appear from rebinding alone, without the list being reopened.
		waitFor(() -> service.getPlaybackState() == 1000 && shown(results, R.id.btnStop));

		MusicSearchRowTest.downloaded(1001);
		waitFor(() -> shown(results, R.id.btnDelete) && !shown(results, R.id.btnDownload));
		// Registers the test's Media provider under the "media" authority, which MediaStore URIs
		// use, before the ring button is pressed.
		Robolectric.setupContentProvider(MusicSearchRowTest.Media.class, "media");
		row(results).findViewById(R.id.btnRing).performClick();
		assertEquals(app.getString(R.string.msg_set_ringtone_success), ShadowToast.getTextOfLatestToast());

		row(results).findViewById(R.id.btnCollection).performClick();
		waitFor(() -> background(results, R.id.btnCollection) == R.drawable.wallpaper_collected);
		assertEquals(1001, MusicSearchRowTest.favourites(key).get(0).musicId);
		row(results).findViewById(R.id.btnCollection).performClick();
		waitFor(() -> background(results, R.id.btnCollection) == R.drawable.music_play_btn_uncollect);
		assertTrue(MusicSearchRowTest.favourites(key).isEmpty());
	}

	@Test
	public void keywordSearchInTheTabWithPagedResults() throws Exception {
		activity.findViewById(R.id.onlineKeywordButton).performClick();
		View cloud = activity.findViewById(R.id.onlineAsbScroll);
		waitFor(() -> cloud.getVisibility() == View.VISIBLE);
		List<String> words = new ArrayList<String>();
		Button love = null;
		android.view.ViewGroup abs = (android.view.ViewGroup) activity.findViewById(R.id.onlineAbsLayout);
		for (int i = 0; i < abs.getChildCount(); i++) {
			Button button = (Button) abs.getChildAt(i);
			words.add(button.getText().toString());
			if ("love".equals(button.getText().toString())) {
				love = button;
			}
		}
		// The keyword cloud shows ten keyword buttons at a time.
		assertEquals(10, words.size());
		assertTrue(words.toString(), words.containsAll(java.util.Arrays.asList("love", "rain", "moon", "star", "road")));

		love.performClick();
		ListView results = (ListView) activity.findViewById(R.id.onlineResultList);
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals("love", MusicPlayerActivity.getSearchEdit(activity).getText().toString());
		assertEquals(11, names(results).size());
		assertEquals("# Page 1 of 2", names(results).get(0));
		assertEquals(1, results.getFooterViewsCount());
		// A keyword search makes the search results the screen's current list.
		assertEquals(MusicPlayerActivity.getSearchSongs(activity), activity.currentList);

		scrollToEnd(results);
		waitFor(() -> names(results).size() == 14);
		assertEquals("# Page 2 of 2", names(results).get(11));
		// Once the last page has loaded, the results list drops its footer.
		assertEquals(0, results.getFooterViewsCount());

		// typed keyword and the go icon; the more button brings the next ten keywords
		MusicPlayerActivity.getSearchEdit(activity).setText("rain");
		activity.findViewById(R.id.onlineSearchGo).performClick();
		waitFor(() -> names(results).size() == 5);
		assertEquals("[# Page 1 of 1, Love in the Rain, Rain Dance, Rain on the Roof, After the Rain]",
				names(results).toString());
		// The more button replaces the cloud with the next ten keywords.
		activity.findViewById(R.id.onlineMoreKeywords).performClick();
		waitFor(() -> cloud.getVisibility() == View.VISIBLE);
		words.clear();
		for (int i = 0; i < abs.getChildCount(); i++) {
			words.add(((Button) abs.getChildAt(i)).getText().toString());
		}
		assertTrue(words.toString(), words.containsAll(java.util.Arrays.asList("fire", "harbor", "winter", "summer")));
	}

	@Test
	public void searchButtonOpensTheSearchScreen() throws Exception {
		activity.searchButton.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicSearchListViewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void serverErrorAndNoServerShowTheirMessages() throws Exception {
		activity.findViewById(R.id.onlineKeywordButton).performClick();
		MusicPlayerActivity.getSearchEdit(activity).setText("zzz");
		activity.findViewById(R.id.onlineSearchGo).performClick();
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.fetch_no_data)));
		// The progress indicator is hidden again after the empty result.
		assertEquals(View.GONE, activity.findViewById(R.id.onlineSearchProgress).getVisibility());

		StoreStub.unreachable();
		try {
			clickRow(activity.categoryListView, "Hot songs");
			waitFor(() -> ShadowToast.showedToast(app.getString(R.string.unconnect_the_servers)));
			// A failed load leaves the song list without any adapter.
			assertNull(activity.songListView.getAdapter());
		} finally {
			StoreStub.start();
		}
	}

	// The top list is sorted by the server's sort key; rows TopListLoadTask appends later merge in.
	@Test
	public void topListSortsBySortKey() throws Exception {
		// The old adapter is kept so the wait below can tell a newly set adapter by identity.
		Object first = activity.categoryListView.getAdapter();
		// as during the app's own load: the list hidden while the task appends, the progress bar showing
		activity.categoryListView.setVisibility(View.GONE);
		MusicPlayerActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
		new TopListLoadTask(activity).execute(new String[] { DdstoreRequests.musicTableRequest("123"), "123" });
		// the task appends in the background, then sorts and sets a new adapter
		waitFor(() -> activity.categoryListView.getAdapter() != first);
		// The six entries shown at start plus three appended rows give 9. Sorting by the server's
		// key interleaves the new rows with the old ones.
		assertEquals(9, activity.categoryListView.getAdapter().getCount());
		assertEquals("[New songs, Pop, Hot songs, Rock, Categories, Folk, New specials, Hot specials, Ringtones]",
				names(activity.categoryListView).toString());
	}

	// A group whose icon url has no dot in its last segment is drawn with its name.
	@Test
	public void treeGroupWithADotlessIconUrl() throws Exception {
		// The group's name field carries the icon URL; its path is the text the row shows.
		MusicItem group = new MusicItem();
		group.id = "8001";
		group.path = "Jazz";
		group.name = "http://127.0.0.1:" + StoreStub.httpPort + "/icons/jazz";
		ArrayList<MusicItem> groups = new ArrayList<MusicItem>();
		groups.add(group);
		// The groups are saved under parent id 800, the id then passed to loadChildCategories.
		new StoreDatabase(app).saveCategoryInfo(groups, "800");
		MusicPlayerActivity.getCategoryResults(activity).clear();
		// The screen's category results are swapped for this one group before the tree loads.
		MusicPlayerActivity.getCategoryResults(activity).addAll(groups);
		activity.loadChildCategories(800, "group_list", 0);
		waitFor(() -> activity.expandListView.getVisibility() == View.VISIBLE);
		View row = activity.expandListView.getChildAt(0);
		assertEquals("Jazz", ((TextView) row.findViewById(R.id.txtTopicName)).getText().toString());
	}

	// A single page has no footer and loads nothing more; 23 specials give pages of 10, 10 and 3,
	// then the footer says the end; a search with 5 hits drops the footer at once.
	@Test
	public void pagingBounds() throws Exception {
		clickRow(activity.categoryListView, "Hot songs");
		waitFor(() -> activity.songListView.getVisibility() == View.VISIBLE);
		// One header and 7 songs, all on one page. Without a footer, scrolling to the end leaves
		// songCounter at 1.
		assertEquals(8, names(activity.songListView).size());
		assertEquals(0, activity.songListView.getFooterViewsCount());
		scrollToEnd(activity.songListView);
		assertEquals(1, activity.songCounter);

		ArrayList<MusicItem> specials = new ArrayList<MusicItem>();
		for (int i = 1; i <= 23; i++) {
			MusicItem item = new MusicItem();
			item.id = "" + (9000 + i);
			item.path = "Special " + i + "##Singer";
			item.duration = i;
			specials.add(item);
		}
		// 23 specials stored under id 125 and put into the screen's results feed the paged
		// specials list below.
		new StoreDatabase(app).saveCategoryInfo(specials, "125");
		MusicPlayerActivity.getCategoryResults(activity).clear();
		MusicPlayerActivity.getCategoryResults(activity).addAll(specials);
		activity.loadChildCategories(125, "group_list", 0);
		ListView list = (ListView) activity.specialView;
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(11, names(list).size());
		assertEquals(app.getString(R.string.loading), footerText(list));
		scrollToEnd(list);
		// Page 2 adds its header and 10 specials: 11 + 11 = 22.
		waitFor(() -> names(list).size() == 22);
		scrollToEnd(list);
		// Page 3 adds its header and the last 3 specials: 22 + 4 = 26.
		waitFor(() -> names(list).size() == 26);
		assertEquals("# Page 3 of 3", names(list).get(22));
		scrollToEnd(list);
		assertEquals(app.getString(R.string.page_end), footerText(list));
		// specialCounter now stands at 3, the number of pages loaded.
		assertEquals(3, activity.specialCounter);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> list.getVisibility() == View.GONE);
		activity.findViewById(R.id.onlineKeywordButton).performClick();
		MusicPlayerActivity.getSearchEdit(activity).setText("anna lake");
		activity.findViewById(R.id.onlineSearchGo).performClick();
		ListView results = (ListView) activity.findViewById(R.id.onlineResultList);
		// Six rows are one header and 5 hits, a single page, so no footer is added.
		waitFor(() -> names(results).size() == 6);
		assertEquals(View.VISIBLE, activity.searchView.getVisibility());
		assertEquals(0, results.getFooterViewsCount());
	}
}
