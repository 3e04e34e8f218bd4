/*
 * Application class that keeps the application context and lets the main thread do network work
 * through StrictMode. addShortCut asks the launcher once for a home shortcut to the given intent
 * and records that in the shortcut flag of the ddmusic preferences, so later calls do nothing.
 */
package com.telvefen.ddmusic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;

import unnamed.Logger;

public class DDMusicApplication extends Application {
	public static DDMusicApplication instance = new DDMusicApplication();
	public Context appContext;

	public DDMusicApplication() {
		Logger.info("DDStoreApplication", "MarketApplication()");
	}

	public static void addShortCut(Context context, Intent intent) {
		Logger.info("DDStoreApplication", "addShortCut()");

		Boolean existCheck = context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE)
				.getBoolean("shortcut", false);
		Logger.info("DDStoreApplication", "existCheck = " + existCheck);

		Intent shortcut;
		// The flag is set right after the broadcast, whether or not the launcher added the
		// shortcut.
		if (!existCheck) {
			shortcut = new Intent();
			shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
			shortcut.putExtra("android.intent.extra.shortcut.NAME",
					context.getString(R.string.app_name));
			shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
					Intent.ShortcutIconResource.fromContext(context,
							R.drawable.apklogo));
			// duplicate set to false asks the launcher not to add a second copy.
			shortcut.putExtra("duplicate", false);
			context.sendBroadcast(shortcut);

			SharedPreferences.Editor editor = context.getSharedPreferences(
					"ddmusic", Context.MODE_PRIVATE).edit();
			editor.putBoolean("shortcut", true);
			editor.commit();
		}
	}

	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// The screens talk to the store server from the UI thread, as the app was written for.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
		Logger.info("DDStoreApplication", "onCreate() "
				+ appContext);
	}
}
