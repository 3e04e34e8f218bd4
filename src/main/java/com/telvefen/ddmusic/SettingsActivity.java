/*
 * Shows the settings screen from R.xml.preferences and offers static readers for the same private
 * preference file. Other code can therefore query language, lyric and display choices without this
 * activity running. Clicks on the two clear entries go to a SettingsHandler as message codes 1 and
 * 2. A click on the icon entry enables or disables the screenshot and save entries from the stored
 * values.
 */
package com.telvefen.ddmusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.Logger;
import unnamed.SettingsHandler;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	private static final String TAG = "SettingsActivity";

	public static final String KEY_LANGUAGE_ZHCN = "language_zhCN";

	public static final String KEY_LANGUAGE_ZHTW = "language_zhTW";

	public static final String KEY_LANGUAGE_EN = "language_en";

	public static final String KEY_LANGUAGE_JA = "language_ja";

	public static final String KEY_LYRIC_AUTODOWNLOAD = "lyric_autodownload";

	public static final String KEY_DISPLAY_ICON = "display_icon";

	public static final String KEY_DISPLAY_SCREENSHOT = "display_screenshot";

	public static final String KEY_DISPLAY_SAVE = "display_save";

	public static final String KEY_CLEAR_ACCOUNT = "clear_account";

	public static final String KEY_CLEAR_ICON = "clear_icon";

	/**
	 * Created in the constructor, so it is bound to the thread that constructs the activity.
	 */
	private Handler handler;

	private Preference displayScreenshotPreference;
	private Preference displaySavePreference;

	public SettingsActivity() {
		super();
		handler = new SettingsHandler(SettingsActivity.this);
	}

	/**
	 * Every reader in this class goes through this one file name, opened in private mode.
	 */
	public static final SharedPreferences loadPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.telvefen.ddmusic_preferences", Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	/**
	 * 初始化语言设置
	 */
	public static final String[] getLanguages(Context context) {
		// Returns codes "0" to "3" for simplified Chinese, traditional Chinese, English and
		// Japanese. Both Chinese keys default to true, so the list is empty only when both were
		// stored as false and neither English nor Japanese is on.
		SharedPreferences sharedPreferences = loadPreferences(context);
		ArrayList<String> list = new ArrayList<String>();
		if (sharedPreferences.getBoolean(KEY_LANGUAGE_ZHCN, true))
			list.add("0");
		if (sharedPreferences.getBoolean(KEY_LANGUAGE_ZHTW, true))
			list.add("1");
		if (sharedPreferences.getBoolean(KEY_LANGUAGE_EN, false))
			list.add("2");
		if (sharedPreferences.getBoolean(KEY_LANGUAGE_JA, false))
			list.add("3");
		// With nothing selected, the device locale picks one language, saved with commit so later
		// calls return it directly. Chinese is matched by full locale, English and Japanese by
		// language only, and anything else falls back to English. A device set to Japanese yields
		// {"3"}.
		if (list.size() == 0) {
			Configuration config = context.getResources().getConfiguration();
			String local = config.locale.getLanguage();
			if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				Logger.verbose(TAG, "local: CN");
				sharedPreferences.edit().putBoolean(KEY_LANGUAGE_ZHCN, true)
						.commit();
				list.add("0");
			} else if (config.locale.equals(Locale.TRADITIONAL_CHINESE)) {
				Logger.verbose(TAG, "local: TW");
				sharedPreferences.edit().putBoolean(KEY_LANGUAGE_ZHTW, true)
						.commit();
				list.add("1");
			} else if (local.equals(Locale.ENGLISH.getLanguage())) {
				Logger.verbose(TAG, "local: EN");
				sharedPreferences.edit().putBoolean(KEY_LANGUAGE_EN, true)
						.commit();
				list.add("2");
			} else if (local.equals(Locale.JAPANESE.getLanguage())) {
				Logger.verbose(TAG, "local: JA");
				sharedPreferences.edit().putBoolean(KEY_LANGUAGE_JA, true)
						.commit();
				list.add("3");
			} else {
				Logger.verbose(TAG, "local: OTHER");
				sharedPreferences.edit().putBoolean(KEY_LANGUAGE_EN, true)
						.commit();
				list.add("2");
			}
		}
		return list.toArray(new String[] {});
	}

	/**
	 * 歌词自动下载设置
	 */
	public static final boolean isLyricAutoDownload(Context context) {
		SharedPreferences sharedPreferences = loadPreferences(context);
		return sharedPreferences.getBoolean(KEY_LYRIC_AUTODOWNLOAD, true);
	}

	/**
	 * 显示图标设置
	 */
	public static final boolean isDisplayIcon(Context context) {
		SharedPreferences sharedPreferences = loadPreferences(context);
		return sharedPreferences.getBoolean(KEY_DISPLAY_ICON, true);
	}

	/**
	 * 显示保存设置
	 */
	public static final boolean isDisplaySave(Context context) {
		SharedPreferences sharedPreferences = loadPreferences(context);
		return sharedPreferences.getBoolean(KEY_DISPLAY_SAVE, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// findPreference returns null for a key absent from the XML, so each of these keys must
		// exist there.
		findPreference(KEY_CLEAR_ICON).setOnPreferenceClickListener(this);
		findPreference(KEY_CLEAR_ACCOUNT).setOnPreferenceClickListener(this);
		findPreference(KEY_DISPLAY_ICON).setOnPreferenceClickListener(this);
		// screenshots are shown only with icons, and saved only when shown
		displayScreenshotPreference = findPreference(KEY_DISPLAY_SCREENSHOT);
		displaySavePreference = findPreference(KEY_DISPLAY_SAVE);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Logger.debug(TAG, "PreferenceClick");
		// Message 1 is sent for clearing icons and 2 for clearing the account; SettingsHandler
		// decides what each does.
		if (preference.getKey().equals(KEY_CLEAR_ICON)) {
			handler.sendEmptyMessage(1);
		} else if (preference.getKey().equals(KEY_CLEAR_ACCOUNT)) {
			handler.sendEmptyMessage(2);
		} else if (preference.getKey().equals(KEY_DISPLAY_ICON)) {
			Logger.debug(TAG, "onPreferenceClick  KEY_DISPLAY_ICON");
			SharedPreferences sharedPreferences = SettingsActivity
					.loadPreferences(SettingsActivity.this);
			// The checkbox stores its new value before this listener runs, so this read gives the
			// state just chosen. Screenshot follows icon display, and save follows the stored
			// screenshot value; these enable states change only on this click.
			if (sharedPreferences.getBoolean(KEY_DISPLAY_ICON, false)) {
				displayScreenshotPreference.setEnabled(true);
			} else {
				displayScreenshotPreference.setEnabled(false);
			}
			if (sharedPreferences.getBoolean(KEY_DISPLAY_SCREENSHOT, false)) {
				displaySavePreference.setEnabled(true);
			} else {
				displaySavePreference.setEnabled(false);
			}
		}
		// Returning true marks the click as handled.
		return true;
	}

}
