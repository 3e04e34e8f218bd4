package com.telvefen.ddmusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.VibrationHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsAndStoresThePreferencesTheAppReads() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference lyric = (CheckBoxPreference) activity.findPreference(SettingsActivity.KEY_LYRIC_AUTODOWNLOAD);
		assertNotNull(activity.findPreference(SettingsActivity.KEY_LANGUAGE_EN));
		assertTrue(SettingsActivity.isLyricAutoDownload(activity));
		lyric.setChecked(false);
		((CheckBoxPreference) activity.findPreference(SettingsActivity.KEY_DISPLAY_ICON)).setChecked(false);
		assertFalse(SettingsActivity.isLyricAutoDownload(activity));
		assertFalse(SettingsActivity.isDisplayIcon(activity));

		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		((CheckBoxPreference) activity.findPreference("touch_vibrator")).setChecked(false);
		VibrationHelper.vibrateTouch(activity);
		assertFalse(shadowOf(vibrator).isVibrating());
		((CheckBoxPreference) activity.findPreference("touch_vibrator")).setChecked(true);
		VibrationHelper.vibrateTouch(activity);
		assertTrue(shadowOf(vibrator).isVibrating());
	}
}
