/*
 * Fetches one ad from the ad server over HTTP and turns the reply into an Ad. requestAd gets a
 * query string from buildQueryString, which is built from the publisher ID, device model, IMEI and
 * location. It may route the request through the carrier proxy that ConnectType.getWapUrl returns,
 * reads the whole body into one string and hands it to Ad.createAd. Any exception along the way is
 * logged, and the method returns null. The connect and read timeout is a static field shared by
 * every call.
 */
package com.solretix.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdRequester{
	
	/**
	 * 30 seconds, used for both the connect timeout and the read timeout.
	 */
	private static int connectionTimeoutMills =30*1000;
	private static int tryTimes=0;
	/**
	 * 请求广告
	 */
	public static Ad requestAd(final Context context, Boolean type, String titles) {
		// This check only logs; the request below is still attempted.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
			AdManager.logError("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
		}
		
		long start = System.currentTimeMillis();
		
		StringBuilder response = new StringBuilder();
		String imageUrl=null;
		String responseBody=null;
		try {
			// A missing publisher ID makes buildQueryString throw IllegalStateException; that
			// happens inside this try, so it is caught below, logged, and requestAd returns null.
			String query = buildQueryString(context, type, titles);
			// 广告服务器地址可用系统属性 ddmusic.ad.url 改（测试指向本机的替身）
			String adUrl = System.getProperty("ddmusic.ad.url", "http://www.adserver.example/getAdByClient.action");
			
			// Get a connection that might or might not be connected through a carrier proxy.
			String[] wapUrl = ConnectType.getWapUrl(context,adUrl + query);
			Logger.d("solreTix", "wapUrl is "+wapUrl);
			// A non-null wapUrl means go through the proxy: element 0 is the address actually
			// opened, and element 1 is sent as the X-Online-Host header.
			URL url = (wapUrl != null) ? new URL(wapUrl[0]) : new URL(adUrl + query);
			Logger.d("solreTix", "The required address  of ad  is "+adUrl + query);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			if (wapUrl != null) {
				conn.setRequestProperty("X-Online-Host", wapUrl[1]);
			}
			conn.setConnectTimeout(connectionTimeoutMills);
			conn.setReadTimeout(connectionTimeoutMills);
			
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String str;
				// readLine drops line terminators, so the lines are joined with no separators,
				// e.g. "a\nb" becomes "ab".
				while ((str = in.readLine()) != null) {
					response.append(str);
				}
				// responseBody is set only after the whole stream has been read, so a failure
				// mid-read leaves it null and no ad is built.
				responseBody = response.toString();
				conn.disconnect();
				// The image address handed to Ad.createAd is this fixed value, not one read from
				// the response.
				imageUrl = "http://a.mediahost.example/images/3_02.jpg";
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignore) {

					}
				}
			}
		} catch (Exception e) {
			Log.w("solreTix", "Could not get ad from AdNetwork servers.", e);
		}


		// Parse the response into an ad
		Ad ad = null;
		if (responseBody != null) {
			ad = Ad.createAd(context,responseBody,imageUrl);
		}
		// Logging ad calls
		if (Log.isLoggable("solreTix", Log.INFO)) {
			long elapsed = System.currentTimeMillis() - start;
			// A null ad here also covers a failed request, not only an empty reply, yet both cases
			// log the same "no ads" message.
			if (ad == null) {
				Log.i("solreTix", "Server replied that no ads are available ("+elapsed+"ms)");
			} else {
				Logger.i("solreTix", "Ad returned in "+elapsed+"ms:  "+ad);
			}
		}
		
		return ad;
	}
	
	
	/**
	 * Produces e.g. "?type=1&version=1&moblieType=Pixel7&imei=...&appId=...&location=..." with
	 * values not URL-encoded; spaces are stripped from the model ("Pixel 7" becomes "Pixel7"), and
	 * a null type throws NullPointerException on unboxing.
	 */
	static String buildQueryString(Context context, Boolean type, String titles) {
		String publisherId = AdManager.getPublisherId(context);
		if (publisherId == null) {
			throw new IllegalStateException("Publisher ID is not set!  To serve ads you must set your publisher ID assigned from www.adnetwork.example.  Either add it to AndroidManifest.xml under the <application> tag or call AdManager.setPublisherId().");
		}
		StringBuilder result = new StringBuilder();
		result.append("?");
		result.append("type="+(type ? 1 : 0));
		result.append("&");
		result.append("version=1");
		result.append("&");
		result.append("moblieType="+Build.MODEL.replaceAll(" ", ""));
		result.append("&");
		result.append("imei="+Utilities.getImei(context));
		result.append("&");
		result.append("appId="+publisherId);
		result.append("&");
		result.append("location="+AdLocation.getLocation(context));
		
        return result.toString();
	}
}
