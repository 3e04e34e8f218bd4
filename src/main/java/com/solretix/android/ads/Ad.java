/*
 * Parses a server's JSON ad response into an immutable Ad. The private constructor leaves createAd
 * as the way to build one, and it returns null when parsing fails.
 */
package com.solretix.android.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的一条广告。应答是JSON：{"type":1,"appId":"...","title":"...","url":"下载地址"}
 */
public class Ad {

	public final int type;
	public final String appId;
	public final String title;
	public final String url;
	public final String imageUrl;

	private Ad(int type, String appId, String title, String url, String imageUrl) {
		this.type = type;
		this.appId = appId;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	/**
	 * 解析应答，不是广告时返回null
	 */
	static Ad createAd(Context context, String response, String imageUrl) {
		try {
			JSONObject json = new JSONObject(response);
			// imageUrl comes from the caller, not the JSON. A missing or mistyped type, appId,
			// title or url key throws JSONException, so the response is logged and dropped.
			return new Ad(json.getInt("type"), json.getString("appId"), json.getString("title"), json.getString("url"), imageUrl);
		} catch (JSONException e) {
			Logger.e("solreTix", "Bad ad response: " + response);
			return null;
		}
	}

	@Override
	public String toString() {
		return "Ad[type=" + type + ", appId=" + appId + ", title=" + title + ", url=" + url + ", imageUrl=" + imageUrl + "]";
	}
}
