/*
 * Supplies a device identifier: the IMEI when it can be read, otherwise the secure ANDROID_ID.
 */
package com.solretix.android.ads;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

class Utilities {

	/**
	 * 手机IMEI；读不到时（Android 10起普通应用无权读取）用ANDROID_ID代替
	 */
	static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may return null or throw SecurityException without phone-state
			// permission, and both cases fall through to ANDROID_ID.
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			// 没有权限
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
