package unnamed;

public class AppConfig {

  public static int sessionStarted;
  public static String apiHost;
  public static String apiPath;
  public static String defaultText = "";
  public static int defaultCount = 0;
  public static String errorMessage = "";
  public static String downloadDir;
  public static String cacheDir;

  public static boolean loggedIn;
  public static String screenSize;
  public static String osVersionCode;
  public static String sessionId;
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
  public static String MAC_new;
  public static String MAC_defage;
  public static String MAC_pho;
  public static String MAC_width;
  public static int MAC_heap;
  public static int mac;

}
