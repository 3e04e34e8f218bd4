/*
 * Most parsers first read head.transid through getTransId, then pull fields out of body into model
 * objects: song lists, categories, tags, user info, portrait lists and login update info. JSON
 * errors are printed; a list parser then returns null, getTransId falls back to an empty string
 * and getBodyField returns null. getTransId and getBodyField each build a new JSONObject, so a
 * parser reading several body fields parses the same text once per field.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers for replies shaped {"ddstore":{"head":{"transid"},"body":{...}}}. A transid of
 * "error_ack" copies body.error_message into AppConfig.errorMessage and makes the parser return null.
 */
public class JsonUtils {
	/**
	 * Returns an empty string for empty input or a reply without ddstore.head.transid, so callers
	 * can call equals on the result without a null check.
	 */
	public static String getTransId(String json) {
		String transId = "";
		if ((json != null) && (json.length() != 0)) {
			try {
				transId = new JSONObject(json.toString()).getJSONObject("ddstore").getJSONObject("head").getString("transid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return transId;
	}

	public static String parseUrl(String json, Context context) {
		String url = null;
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			// An error reply and a missing url both return null; only the error case sets
			// AppConfig.errorMessage.
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				url = getBodyField(json, "url");
			}
		}
		return url;
	}

	/**
	 * Returns body[field] as a string, or null for empty input or a missing path; getString
	 * converts numbers, so an id of 7 comes back as "7", ready for Integer.parseInt.
	 */
	public static String getBodyField(String json, String field) {
		if ((json != null) && (json.length() != 0)) {
			try {
				return new JSONObject(json.toString()).getJSONObject("ddstore").getJSONObject("body").getString(field);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds one OnlineMusicInfo per element of body.list, each carrying body.total_count, and
	 * adds collect_id when containCollectId is set. Any missing key aborts the whole list with
	 * null rather than skipping that item.
	 */
	public static ArrayList parseSongList(String json, boolean containCollectId) {
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				ArrayList<OnlineMusicInfo> musicItems = new ArrayList<OnlineMusicInfo>();
				try {
					JSONObject object = new JSONObject(json.toString());
					JSONObject ddstore = object.getJSONObject("ddstore");
					JSONObject body = ddstore.getJSONObject("body");
					int totalCount = body.getInt("total_count");
					JSONArray songArray = body.getJSONArray("list");

					Logger.info("JsonUtils", "songArray's length = " + songArray.length());
					for (int i = 0; i < songArray.length(); i++) {
						OnlineMusicInfo musicItem = new OnlineMusicInfo();
						musicItem.totalCount = totalCount;
						JSONObject subItem = songArray.getJSONObject(i);
						if (containCollectId)
							musicItem.collectId = subItem.getString("collect_id");
						// id and validate are read with getInt, so they must be numbers or numeric
						// strings; the other fields are read as strings.
						musicItem.musicId = subItem.getInt("id");
						musicItem.name = subItem.getString("name");
						musicItem.validate = subItem.getInt("validate");
						musicItem.price = subItem.getString("price");
						musicItem.singer = subItem.getString("singer");
						// Ring items use one url for both compressUrl and highlyUrl, and a blank
						// singer becomes AppConfig.defaultSinger. Other items need full_compress,
						// full_common and full_highly.
						if (subItem.has("ring")) {
							// A singer made only of spaces also counts as blank, e.g. "  " becomes
							// the default singer.
							if (musicItem.singer == null || ("").equals(musicItem.singer.trim())) {
								musicItem.singer = AppConfig.defaultSinger;
							}
							JSONObject ringObject = subItem.getJSONObject("ring");
							musicItem.highlySize = ringObject.getString("size");
							musicItem.compressUrl = ringObject.getString("url");
							musicItem.highlyUrl = ringObject.getString("url");
						} else {
							JSONObject compressItem = subItem.getJSONObject("full_compress");
							musicItem.compressPlaytime = compressItem.getString("playtime");
							musicItem.compressSize = compressItem.getString("size");
							musicItem.compressUrl = compressItem.getString("url");
							JSONObject commonItem = subItem.getJSONObject("full_common");
							musicItem.commonPlaytime = commonItem.getString("playtime");
							musicItem.commonSize = commonItem.getString("size");
							musicItem.commonUrl = commonItem.getString("url");
							JSONObject highlyItem = subItem.getJSONObject("full_highly");
							musicItem.highlyPlaytime = highlyItem.getString("playtime");
							musicItem.highlySize = highlyItem.getString("size");
							musicItem.highlyUrl = highlyItem.getString("url");
						}
						musicItems.add(musicItem);
					}
					return musicItems;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Wraps body.error_message without checking transid; a reply that lacks it gives a
	 * SerializableText holding null.
	 */
	public static SerializableText parseError(String json) {
		Logger.info("JsonUtils", "error ack");
		if ((json != null) && (json.length() != 0)) {
			return new SerializableText(getBodyField(json, "error_message"));
		}
		return null;
	}

	/**
	 * The body id goes into rect.id. A missing or non-numeric id throws NumberFormatException.
	 */
	public static MusicCollect parseIdResult(String json) {
		MusicCollect rect = null;
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				rect = new MusicCollect();
				rect.id = Integer.parseInt(getBodyField(json, "id"));
			}
		}
		return rect;
	}

	/**
	 * Maps each body.column entry onto MusicItem fields under other names: name gets icon_url,
	 * path gets name, size gets total_acount, duration gets sort and bitrate gets music_flag. A
	 * non-numeric total_acount or music_flag throws NumberFormatException, which the JSONException
	 * catch does not stop.
	 */
	public static ArrayList parseCategoryList(String json) {
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				ArrayList<MusicItem> albumItems = new ArrayList<MusicItem>();
				try {
					JSONObject body = new JSONObject(json.toString()).getJSONObject("ddstore").getJSONObject("body");
					JSONArray subCategoryArray = body.getJSONArray("column");
					Logger.info("JsonUtils", "subCategoryArray's length = " + subCategoryArray.length());
					for (int i = 0; i < subCategoryArray.length(); i++) {
						MusicItem albumItem = new MusicItem();
						JSONObject subItem = subCategoryArray.getJSONObject(i);
						albumItem.id = String.valueOf(subItem.getInt("category_id"));
						albumItem.name = subItem.getString("icon_url");
						albumItem.path = subItem.getString("name");
						albumItem.size = Integer.parseInt(subItem.getString("total_acount"));
						albumItem.duration = subItem.getInt("sort");
						// An empty music_flag means 0, e.g. "" gives bitrate 0 and "2" gives 2.
						if ("".equals(subItem.getString("music_flag"))) {
							albumItem.bitrate = 0;
						} else {
							albumItem.bitrate = Integer.parseInt(subItem.getString("music_flag"));
						}
						albumItems.add(albumItem);
					}
					return albumItems;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static ArrayList parseTagList(String json) {
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				ArrayList<String> tags = new ArrayList<String>();
				try {
					JSONObject object = new JSONObject(json.toString()).getJSONObject("ddstore");
					JSONObject body = object.getJSONObject("body");
					// A missing tag array makes getJSONArray throw, which ends in the null return
					// below.
					JSONArray tagArray = body.getJSONArray("tag");
					if (tagArray == null)
						return null;
					for (int i = 0; i < tagArray.length(); i++) {
						String tag = tagArray.getString(i);
						tags.add(tag);
					}
					return tags;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the transid unchanged for anything other than "error_ack", including the fallback
	 * from getTransId when the reply has no transid.
	 */
	public static String checkTransId(String json) {
		String transId = getTransId(json);
		Logger.info("JsonUtils", "transid = " + transId);
		if (transId.equals("error_ack")) {
			AppConfig.errorMessage = getBodyField(json, "error_message");
			return null;
		} else {
			return transId;
		}
	}

	/**
	 * Fills UserInfo from body fields; download_amount, grade and score go through
	 * Integer.parseInt, so a missing or non-numeric one throws NumberFormatException out of this
	 * method.
	 */
	public static UserInfo parseUserInfo(String json) {
		UserInfo info = null;
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
			} else {
				info = new UserInfo();
				info.nickname = getBodyField(json, "nickname");
				// The literal string "null" is replaced by AppConfig.defaultNickname.
				if ("null".equals(info.nickname)) {
					info.nickname = AppConfig.defaultNickname;
				}
				info.sex = getBodyField(json, "sex");
				info.birthday = getBodyField(json, "birthday");
				info.region = getBodyField(json, "region");
				info.career = getBodyField(json, "career");
				info.income = getBodyField(json, "income");
				info.onlineTotalTime = getBodyField(json, "online_total_time");
				info.downloadAmount = Integer.parseInt(getBodyField(json, "download_amount"));
				info.grade = Integer.parseInt(getBodyField(json, "grade"));
				info.score = Integer.parseInt(getBodyField(json, "score"));
				info.portraitNumber = getBodyField(json, "portrait");
			}
		}
		return info;
	}

	/**
	 * One UserInfo per body.list entry; returns null for empty input, an error reply or malformed
	 * JSON.
	 */
	public static List parseNumberUrlList(String json) {
		if ((json != null) && (json.length() != 0)) {
			String transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + transId);
			if (transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
				return null;
			}
			List<UserInfo> urlList = new ArrayList<UserInfo>();
			try {
				JSONObject jObject = new JSONObject(json.toString()).getJSONObject("ddstore").getJSONObject("body");
				JSONArray jsonArray = jObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					UserInfo info = new UserInfo();
					// "number" and "url" go into portraitNumber and portraitUrl, as in the
					// portrait_map_info rows that savePortraitMap writes.
					info.portraitNumber = jsonArray.getJSONObject(i).getString("number");
					info.portraitUrl = jsonArray.getJSONObject(i).getString("url");
					urlList.add(info);
				}
				return urlList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads the transid, isactivity, release_id and update of a login reply; the score rules and
	 * grades are parsed only when update is 1. Returns null for empty input or an error
	 * reply.
	 */
	public static LoginUpdateInfo parseUpdateInfo(String json) {
		// info is created up front and set back to null on both failure paths.
		LoginUpdateInfo info = new LoginUpdateInfo();
		if ((json != null) && (json.length() != 0)) {
			info.transId = getTransId(json);
			Logger.info("JsonUtils", "transid = " + info.transId);
			if (info.transId.equals("error_ack")) {
				AppConfig.errorMessage = getBodyField(json, "error_message");
				info = null;
			} else {
				info.isActivity = getBodyField(json, "isactivity");
				info.releaseId = getBodyField(json, "release_id");
				// Any update other than 1, e.g. 0, leaves edition through download unset and
				// grades null; a non-numeric value throws NumberFormatException.
				info.update = Integer.parseInt(getBodyField(json, "update"));
				if (info.update == 1) {
					info.edition = Integer.parseInt(getBodyField(json, "edition"));
					info.collect = Integer.parseInt(getBodyField(json, "collect"));
					info.recommend = Integer.parseInt(getBodyField(json, "recommend"));
					info.commentary = Integer.parseInt(getBodyField(json, "commentary"));
					info.mark = Integer.parseInt(getBodyField(json, "mark"));
					info.secondCommentary = Integer.parseInt(getBodyField(json, "commentary2"));
					info.impeach = Integer.parseInt(getBodyField(json, "impeach"));
					info.download = Integer.parseInt(getBodyField(json, "download"));
					info.grades = new ArrayList<UserGrade>();
					try {
						JSONObject object = new JSONObject(json.toString());
						JSONObject ddstore = object.getJSONObject("ddstore");
						JSONObject body = ddstore.getJSONObject("body");
						JSONArray jsonArray = body.getJSONArray("level");
						for (int i = 0; i < jsonArray.length(); i++) {
							UserGrade textInfo = new UserGrade();
							// Levels are numbered from array order starting at 1, so the third
							// entry gets level 3.
							textInfo.level = i + 1;
							textInfo.scale = jsonArray.getJSONObject(i).getInt("scale");
							textInfo.description = jsonArray.getJSONObject(i).getString("desc");
							textInfo.url = jsonArray.getJSONObject(i).getString("url");
							info.grades.add(textInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			info = null;
		}
		return info;
	}
}
