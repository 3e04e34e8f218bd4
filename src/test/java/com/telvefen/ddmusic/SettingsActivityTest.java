/*
 * Checks the preference screen. It can be reached through the ACTION_APPLICATION_PREFERENCES
 * intent for the app's package. Its checkboxes write the values that isLyricAutoDownload,
 * isDisplayIcon and VibrationHelper read, and the show-icons preference enables or disables the
 * screenshot preference.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.VibrationHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsAndStoresThePreferencesTheAppReads() {
		// the system's app settings open the screen through its intent filter
		Context app = RuntimeEnvironment.getApplication();
		Intent open = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
		// Finds the activity declared for this action in the app's package. If no filter matched,
		// found would be null and the test would throw. Its package and class name then open the
		// screen.
		ResolveInfo found = app.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY);
		open.setClassName(found.activityInfo.packageName, found.activityInfo.name);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		CheckBoxPreference lyric = (CheckBoxPreference) activity.findPreference(SettingsActivity.KEY_LYRIC_AUTODOWNLOAD);
		assertNotNull(activity.findPreference(SettingsActivity.KEY_LANGUAGE_EN));
		// Lyric auto-download reads as on before anything is changed.
		assertTrue(SettingsActivity.isLyricAutoDownload(activity));
		lyric.setChecked(false);
		((CheckBoxPreference) activity.findPreference(SettingsActivity.KEY_DISPLAY_ICON)).setChecked(false);
		assertFalse(SettingsActivity.isLyricAutoDownload(activity));
		assertFalse(SettingsActivity.isDisplayIcon(activity));

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		((CheckBoxPreference) activity.findPreference("touch_vibrator")).setChecked(false);
		// vibrateTouch vibrates only while touch_vibrator is checked. The shadow vibrator records
		// whether a vibration is running.
		VibrationHelper.vibrateTouch(activity);
		assertFalse(shadowOf(vibrator).isVibrating());
		((CheckBoxPreference) activity.findPreference("touch_vibrator")).setChecked(true);
		VibrationHelper.vibrateTouch(activity);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void showIconsTurnsTheScreenshotSettingOffAndOn() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference icon = activity.findPreference(SettingsActivity.KEY_DISPLAY_ICON);
		Preference screenshot = activity.findPreference(SettingsActivity.KEY_DISPLAY_SCREENSHOT);
		// performClick toggles the checkbox as a tap would. The first click turns icons off and
		// disables the screenshot preference, and the second enables it again.
		icon.performClick(activity.getPreferenceScreen());
		assertFalse(SettingsActivity.isDisplayIcon(activity));
		assertFalse(screenshot.isEnabled());
		icon.performClick(activity.getPreferenceScreen());
		assertTrue(screenshot.isEnabled());
	}
}
