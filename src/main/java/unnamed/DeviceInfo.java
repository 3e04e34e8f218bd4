package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device, network and account values read by the screens and sent to the server. A value the
 * system refuses (no telephony, no READ_PHONE_STATE) reads as "", never null.
 */
public class DeviceInfo {

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The login_req "linknet_type": "wifi", the mobile access point name (e.g. "cmnet", "cmwap"),
	 * or "" when offline.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		if (apn == null || apn.length() == 0) {
			apn = info.getTypeName();
		}
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * The account key sent as body "imsi": md5(name + "helloworld"), "" when logged out.
	 */
	public static String getLoginUsername(Context context) {
		return PrefsHelper.getStringPref(context, "login_username");
	}

	/**
	 * Screen resolution as "width*height" in pixels, e.g. "480*800".
	 */
	public static String getScreenSizeCode(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * The Android API level, e.g. "34".
	 */
	public static String getOsVersionCode(Context context) {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getDeviceImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// Newer systems give the IMEI to privileged apps only.
			Logger.warn("DeviceInfo", "imei: " + e.getMessage());
		}
		return imei == null ? "" : imei;
	}

	/**
	 * The IMSI, kept in the "phonesimi" pref once read (Login stores it there too).
	 */
	public static String getSubscriberIdCached(Context context) {
		String imsi = PrefsHelper.getStringPref(context, PrefKeys.phoneSimiKey);
		if (imsi.length() > 0) {
			return imsi;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			Logger.warn("DeviceInfo", "imsi: " + e.getMessage());
		}
		if (imsi == null) {
			return "";
		}
		if (imsi.length() > 0) {
			PrefsHelper.putStringPref(context, PrefKeys.phoneSimiKey, imsi);
		}
		return imsi;
	}

	/**
	 * The distribution channel: the "channel_id" pref, else the "channel_id" key of the bundled
	 * asset channel.properties (kept in the pref once read), else "".
	 */
	public static String getChannelNumber(Context context) {
		String channel = PrefsHelper.getStringPref(context, PrefKeys.channelIdKey);
		if (channel.length() > 0) {
			return channel;
		}
		try {
			channel = PropertiesReader.readProperty(context.getAssets().open("channel.properties"),
					PrefKeys.channelIdKey);
		} catch (Exception e) {
			channel = null;
		}
		if (channel == null || channel.length() == 0) {
			return "";
		}
		PrefsHelper.putStringPref(context, PrefKeys.channelIdKey, channel);
		return channel;
	}

	/**
	 * Installed packages that are not part of the system image.
	 */
	public static ArrayList<TextHolder> getInstalledUserApps(Context context) {
		ArrayList<TextHolder> apps = new ArrayList<TextHolder>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (info.applicationInfo != null
					&& (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				apps.add(new TextHolder(info.packageName));
			}
		}
		return apps;
	}

	/**
	 * Text for the server's error_message. A code that names a string resource (e.g.
	 * "networkwrong") gives that string; other text is shown as sent; null gives "".
	 */
	public static String getErrorMessage(Context context, String error) {
		if (error == null || "null".equals(error)) {
			return "";
		}
		String code = error.trim();
		if (code.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			int id = context.getResources().getIdentifier(code, "string", context.getPackageName());
			if (id != 0) {
				return context.getString(id);
			}
		}
		return error;
	}

	/**
	 * A file in the image cache folder, telvefen/images on the external storage.
	 */
	public static File getAppDirFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "telvefen/images");
		return new File(dir, name);
	}

	/**
	 * Encodes spaces and non-ASCII characters; the scheme, host, separators and any %XX stay.
	 */
	public static String urlEncode(String url) {
		return Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
	}

	public static void putSharedString(Context context, String key, String value) {
		PrefsHelper.putStringPref(context, key, value);
	}
}
