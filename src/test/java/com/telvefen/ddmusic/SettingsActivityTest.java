package com.telvefen.ddmusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
	}
}
