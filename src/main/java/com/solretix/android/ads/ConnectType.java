/*
 * Rewrites a URL for mobile connections that go through a carrier proxy: the proxy receives the
 * path, and the original host is returned for a header.
 */
package com.solretix.android.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.net.URL;

class ConnectType {

	/**
	 * 移动网络走运营商代理（wap）时返回 {代理地址, X-Online-Host}，直连时返回null
	 */
	static String[] getWapUrl(Context context, String url) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return null;
		}
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost == null) {
			return null;
		}
		try {
			URL u = new URL(url);
			return new String[] { "http://" + proxyHost + ":" + Proxy.getDefaultPort() + u.getFile(), u.getAuthority() };
		} catch (Exception e) {
			return null;
		}
	}
}
