package unnamed;

import java.util.ArrayList;

public class DdstoreRequests {
	public static String changePasswordRequest(String transId, String imsi, String oldPwd, String newPwd) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"old\":\"" + escape(oldPwd) + "\",\"newpwd\":\"" + escape(newPwd) + "\"}}}";
		return request;
	}
	public static String changeSecurityQuestionRequest(String transId, String imsi, UserInfo user) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"question_id\":\"" + escape(user.questionId) + "\",\"answer\":\"" +
				escape(user.answer) + "\",\"new_id\":\"" +
				escape(user.newQuestionId) + "\",\"new_answer\":\"" +
				escape(user.newAnswer) + "\"}}}";
		return request;
	}
	public static String verifyAnswerRequest(String transId, String imsi, String questionId, String answer) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"question_id\":\"" + escape(questionId) + "\",\"answer\":\"" +
				escape(answer) + "\"}}}";
		return request;
	}
	public static String updateProfileRequest(String transId, UserInfo user, String imsi) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"nickname\":\"" + escape(user.nickname) + "\",\"sex\":\"" +
				escape(user.sex) + "\",\"birthday\":\"" +
				escape(user.birthday) + "\",\"region\":\"" +
				escape(user.region) + "\",\"career\":\"" +
				escape(user.career) + "\",\"income\":\"" +
				escape(user.income) + "\",\"portrait\":\"" +
				escape(user.portraitNumber) + "\",\"question_id\":\"" +
				escape(user.questionId) + "\",\"answer\":\"" +
				escape(user.answer) + "\"}}}";
		return request;
	}
	public static String userRequest(String transId, String imsi) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\"}}}";
		return request;
	}
	public static String musicRequest(String categoryId, int fromIndex, int endIndex, String keyword, String flag) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "music_req" + "\"}," +
				"\"body\":{\"category_id\":\"" + escape(categoryId) + "\",\"from_index\":\"" + fromIndex + "\",\"end_index\":\"" +
				endIndex + "\",\"search_key\":\"" +
                escape(keyword) + "\",\"music_flag\":\"" +
                escape(flag) + "\"}}}";
		return request;
	}
	public static String loginRequest(String transId, UserInfo user, int edition, String imsi, String imsiMd, String imei, String channel, String linknetType, ArrayList<TextHolder> installedApps) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + escape(transId) + "\"}," +
				"\"body\":{\"password\":" + "\"" + escape(user.password) + "\"" + ",\"position\":\"" + escape(user.position) + "\",\"imsi\":\"" + escape(imsi) + "\",\"imsi_md\":\"" + escape(imsiMd) + "\",\"channel_id\":\"" + escape(channel) + "\",\"imei\":\"" + escape(imei) +
                "\",\"edition\":\"" + edition + "\",\"linknet_type\":\"" + escape(linknetType) + "\",\"packages\":[";
		String apps = "";
		int size = installedApps.size();
		for (int i = 0; i < size; i ++) {
			String app = "";
			if (i == size - 1)
				app = "\"" + escape(installedApps.get(size - 1).getText()) + "\"";
			else
				app = "\"" + escape(installedApps.get(i).getText()) + "\",";
			apps += app;
		}
		request += apps + "]}}}";
		return request;
	}
	public static String registerRequest(UserInfo user, String imsi, String channel) {
		String request = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"register_common_req\"}," +
				"\"body\":{\"name\":\"" + escape(user.name) + "\",\"pwd\":\"" + escape(user.password) + "\",\"imsi\":\"" + escape(imsi) + "\",\"channel_id\":\"" + escape(channel) + "\"}}}";
		return request;
	}
	public static String updateUserInfoRequest(UserInfo info, String imsi) {
		String result = "{\"ddstore\":{" +
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"update_userinfo2server_req\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"online_total_time\":\"" + escape(info.onlineTotalTime) +
				"\",\"download_amount\":\"" + escape(info.downloadAmount) +
				"\",\"grade\":\"" + escape(info.grade) +
				"\",\"score\":\"" + escape(info.score) + "\"}}}";
		return result;
	}
	public static String cancelCollectRequest(String imsi, int collectId, int flag) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "cancel_collect4other_req" + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"id\":\"" + collectId + "\",\"flag\":\"" + flag + "\"}}}";
		return result;
	}
	public static String tagsSearchRequest(int fromIndex, int endIndex, String kind, String resolution, int tags) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "tags_search_req" + "\"}," +
				"\"body\":{\"from_index\":\"" + fromIndex + "\",\"end_index\":\"" + endIndex + "\",\"kind\":\"" +
                escape(kind) + "\",\"resolution\":\"" +
                escape(resolution) + "\",\"tags_flag\":\"" +
                tags + "\"}}}";
		return result;
	}
	public static String collectRequest(String imsi, int musicId, int flag) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "collect_req" + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"id\":\"" + musicId + "\",\"flag\":\"" + flag + "\"}}}";
		return result;
	}
	public static String musicTableRequest(String categoryId) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "music_table_req" + "\"}," +
				"\"body\":{\"category_id\":\"" + escape(categoryId) + "\"}}}";
		return result;
	}
	public static String reportDownloadRequest(String pid, String totalTime, String imsi) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "report_download_software_req" + "\"}," +
				"\"body\":{\"pid\":\"" + escape(pid) + "\",\"imsi\":\"" + escape(imsi) + "\",\"totaltime\":\"" + escape(totalTime) + "\"}}}";
		return result;
	}
	public static String lyricSearchRequest(String name, String singer) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "lyric_search_req" + "\"}," +
				"\"body\":{\"name\":\"" + escape(name) + "\",\"singer\":\"" + escape(singer) + "\"}}}";
		return result;
	}
	public static String musicCollectTableRequest(String imsi, int fromIndex, int endIndex) {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "music_collect_table_req" + "\"}," +
				"\"body\":{\"imsi\":\"" + escape(imsi) + "\",\"from_index\":\"" + fromIndex + "\",\"end_index\":\"" + endIndex + "\"}}}";
		return result;
	}
	public static String syncPortraitRequest() {
		String result = "{\"ddstore\":{" + 
				"\"head\":{\"transtype\":\"6\",\"ld1\":\"\",\"ld2\":\"\",\"ld3\":\"\",\"transid\":\"" + "sync_portrait_req" + "\"}," +
				"\"body\":{}}}";
		return result;
	}
	private static String escape(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
