/*
 * Reports the last known network location as a "latitude,longitude" string, or an empty string
 * when it is unavailable.
 */
package com.solretix.android.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

class AdLocation {

	/**
	 * 最后已知位置 "纬度,经度"；没有权限或没有位置时返回空串
	 */
	static String getLocation(Context context) {
		// Either coarse or fine permission is enough. Only when both are denied does it return
		// empty, before LocationManager is touched.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reads only the network provider's cached fix and requests no new update.
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return "";
		}
		return location.getLatitude() + "," + location.getLongitude();
	}
}
