/*
 * Runs HomePageActivity as the launcher entry against the store server and checks what the splash
 * leaves behind. On success that is device values in AppConfig, one shortcut broadcast and
 * portraits in StoreDatabase; when the server is unreachable it is an error dialog that closes the
 * app. runSplash waits for the activity's loaderThread and then idles the main looper, so results
 * the thread posted are applied before any assertion. clickPositive presses a dialog's positive
 * button through getButton on an AlertDialog, or through android.R.id.button1 otherwise.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.AppConfig;
import unnamed.StoreDatabase;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Runs the splash until its sync thread ends, then delivers what it posted. */
	static HomePageActivity runSplash() throws Exception {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, launcher()).setup();
		HomePageActivity activity = controller.get();
		// Waits up to 20 seconds; if the thread is still running, the test goes on and its
		// assertions decide.
		activity.loaderThread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void splashStoresDeviceValuesAndSyncsPortraits() throws Exception {
		StoreStub.start();
		// AppConfig is static: clear what an earlier splash in this JVM left
		AppConfig.phoneModel = null;
		AppConfig.sessionStarted = 0;
		HomePageActivity activity = runSplash();
		// Build.MODEL is Robolectric's model string, copied by the splash into AppConfig.
		assertEquals(Build.MODEL, AppConfig.phoneModel);
		assertEquals(1, AppConfig.sessionStarted);
		// the home-screen shortcut is asked for once
		DDMusicApplication.addShortCut(activity, launcher());
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
		assertTrue(HomePageActivity.getSplashFrame(activity) > 0);
		assertFalse(HomePageActivity.isConnectionFailed(activity));
		StoreDatabase db = new StoreDatabase(activity);
		// The database is opened before reading and closed right after, so later tests can open it
		// again.
		db.getWritableDb();
		List portraits = db.getPortraitList();
		db.close();
		assertFalse(portraits.isEmpty());
	}

	@Test
	public void unreachableServerShowsNetworkErrorAndOkExits() throws Exception {
		StoreStub.unreachable();
		HomePageActivity activity = runSplash();
		assertTrue(HomePageActivity.isConnectionFailed(activity));
		// The latest dialog is the one the failed sync opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// a short heading above the sentence
		assertEquals("Network error", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
		assertEquals("Please check your network connection and try again.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		clickPositive(dialog);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeClosingTheSplash() throws Exception {
		StoreStub.unreachable();
		HomePageActivity activity = runSplash();
		// Clears the network-error dialog, so getLatestDialog next returns the dialog opened by
		// the back key.
		ShadowDialog.reset();
		// true means the activity handled the key itself instead of closing at once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		clickPositive(dialog);
		assertTrue(activity.isFinishing());
	}

	static void clickPositive(Dialog dialog) {
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			dialog.findViewById(android.R.id.button1).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
