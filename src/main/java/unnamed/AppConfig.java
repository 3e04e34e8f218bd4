/*
 * Process-wide mutable static state: session, API host and path, device identifiers, screen size,
 * login flag and the profile form's entries. Any class can read or write these fields with no
 * synchronization, and fields without initializers start null, 0 or false until assigned.
 */
package unnamed;

public class AppConfig {

  public static int sessionStarted;
  public static String apiHost;
  public static String apiPath;
  /**
   * These three start as an empty string or 0 rather than null.
   */
  public static String defaultText = "";
  public static int defaultCount = 0;
  public static String errorMessage = "";
  public static String defaultNickname;
  public static String cacheDir;

  public static boolean loggedIn;
  public static String screenSize;
  public static String osVersionCode;
  public static String defaultSinger;
  public static String phoneModel;
  public static String cityName;
  public static String accountKey;
  public static String subscriberId;
  public static String imei;
  public static int screenWidth;
  public static int screenHeight;
  public static String channelNumber;
  public static long sessionStartTime;

  // the profile form's last entries (PersonalProfileActivity)
  public static String profileNickname;
  public static String profileSex;
  public static String profileRegion;
  public static String profileBirthday;
  public static int profileCareer;
  public static int profileIncome;

}
