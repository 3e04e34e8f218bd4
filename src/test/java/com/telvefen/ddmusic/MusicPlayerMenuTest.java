/*
 * Drives the player screen's popup menu and Back key through Robolectric. Each test opens the menu
 * with header item 3 and clicks an entry by index. It then checks the window brightness, the
 * latest dialog, the next started activity, the sent broadcasts or the stopped service. setUp
 * starts the playback service through the shared helper and launches a fresh screen. tearDown
 * resets the static BaseActivity.dimScreen flag, because that flag outlives any one screen.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.telvefen.ddmusic.player.MusicService;

/**
 * The popup menu's night/day, help and exit entries and Back on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerMenuTest {

	Application app;
	MusicPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MusicPlayerActivityTest.startService(app);
		activity = launch();
	}

	@After
	public void tearDown() {
		// dimScreen is static, so a test that leaves night mode on would otherwise start every
		// later screen in this process dimmed.
		BaseActivity.dimScreen = false;
	}

	/**
	 * setup() runs the whole create-to-resume lifecycle; idling the looper and rendering
	 * afterwards give the header and menu views real sizes before anything is clicked.
	 */
	MusicPlayerActivity launch() {
		MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
		MusicPlayerActivityTest.idle(0);
		MusicPlayerActivityTest.render(screen);
		return screen;
	}

	void openMenu(MusicPlayerActivity screen) {
		MusicPlayerActivityTest.clickHeader(screen, 3);
		// Failing here reports an unopened menu directly, instead of as a confusing wrong-entry
		// click later.
		assertTrue(screen.isMenuPopupShowing());
	}

	@Test
	public void nightModeDimsAndStaysForTheNextScreen() {
		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 8);
		// Entry 8 sets the window brightness to 0.2; entry 9 puts back -1, the window default that
		// follows the system setting.
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 9);
		assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 8);
		// A screen launched while night mode is on comes up at 0.2 as well, because the static
		// flag carries the setting over.
		MusicPlayerActivity next = launch();
		assertEquals(0.2f, next.getWindow().getAttributes().screenBrightness, 0.001f);
		openMenu(next);
		MusicPlayerActivityTest.clickMenu(next, 9);
	}

	@Test
	public void helpShowsTheVersionAndDownloadManagerOpensTheList() {
		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 10);
		TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.txtAboutVersion);
		assertEquals(activity.getString(R.string.about_version, "1.0"), version.getText().toString());

		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 6);
		// getNextStartedActivity returns and consumes the intent recorded by the entry's
		// startActivity call.
		assertEquals(AppDownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitClosesTheScreensAndThePlayer() throws Exception {
		openMenu(activity);
		MusicPlayerActivityTest.clickMenu(activity, 11);
		// the entry's broadcast closes the screen; the stats thread ends with one of its own
		MusicPlayerActivityTest.waitFor(() -> activity.isFinishing() && shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.telvefen.ddmusic.music.EVENT_DESTROYED".equals(i.getAction())).count() == 2, 0);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast is a destroy event, so nothing is sent after the stats thread's own
		// one.
		assertEquals("com.telvefen.ddmusic.music.EVENT_DESTROYED", sent.get(sent.size() - 1).getAction());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backClosesThePopupThenAsksBeforeExit() throws Exception {
		openMenu(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed only by closing the popup; no exit dialog is shown yet.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isMenuPopupShowing());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckedTextView) dialog.findViewById(R.id.chkBackground)).setChecked(true);
		// Confirming with the background box checked leaves the screen running.
		HomePageActivityTest.clickPositive(dialog);
		assertFalse(activity.isFinishing());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		dialog = ShadowDialog.getLatestDialog();
		// Clicking chkQuit before confirming is what makes the screen finish.
		dialog.findViewById(R.id.chkQuit).performClick();
		HomePageActivityTest.clickPositive(dialog);
		MusicPlayerActivityTest.waitFor(activity::isFinishing, 0);
	}
}
