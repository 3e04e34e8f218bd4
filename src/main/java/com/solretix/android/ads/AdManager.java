/*
 * Reads the publisher ID from the application's manifest meta-data and logs errors under the
 * solreTix tag.
 */
package com.solretix.android.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

class AdManager {

	/** <application> 下 <meta-data> 的名字 */
	static final String PUBLISHER_ID = "SOLRETIX_PUBLISHER_ID";

	static void logError(String message) {
		Log.e("solreTix", message);
	}

	/**
	 * 从 AndroidManifest.xml 的 <application> meta-data 读取发布者ID，没有时返回null
	 */
	static String getPublisherId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// 纯数字的值会被读成整数
			Object id = (metaData != null) ? metaData.get(PUBLISHER_ID) : null;
			// toString turns an integer meta-data value such as 12345 back into "12345". A missing
			// key or an absent meta-data bundle gives null.
			return (id != null) ? id.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
