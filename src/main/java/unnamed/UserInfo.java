package unnamed;

/**
 * The account holder: one row of the userInfo table, a sync_userinfo reply, a portrait map entry
 * or the values sent in the account requests. Each value has one name here; the column or JSON
 * key it comes from is given beside it.
 */
public class UserInfo {

	// userInfo table (StoreDatabase.userToValues / getUserInfo)
	public String imsi;
	public String nickname;
	public int usernameType;
	public String portraitNumber;// userportrait_number, JSON "portrait" / "number"
	public String portraitUrl;// portrait_url, JSON "url"
	public String portraitPath;// portrait_path, the cached ".ddle" file name
	public String sex;// "1" male, "2" female
	public String birthday;// "Y-M-D"
	public String region;// native place
	public String career;// profession index
	public String income;// income index
	public String firstLoginTime;
	public String lastLogoutTime;
	public String onlineTotalTime;// seconds, JSON "online_total_time"
	public int downloadAmount;// download_apps, JSON "download_amount"
	public int grade;// user_grade
	public int score;// user_score
	public String phoneOsVersion;
	public String phoneManufacturer;
	public String phoneModel;
	public String phoneId;
	public int isUpdate;

	// account requests (DdstoreRequests)
	public String name;// raw user name, register
	public String password;// md5 of the password
	public String position;
	public String questionId;// security question, "1".."7"
	public String answer;// md5 of the answer
	public String newQuestionId;
	public String newAnswer;

	// set by the account screens, not stored or sent
	public String loginName;
	public String imei;
	public String subscriberId;
	public String cityName;
	public String channelNumber;
	public String osVersionCode;
	public String extraInfo;
	public String remark;
	public String age;
	public String email;
	public String signature;
	public String province;
	public String address;
	public String hobby;
	public int onlineCount;
	public int syncState;
}
