/*
 * Logs out the user of the activity it is built with. run reloads the stored user record and, when
 * the network is up, sends two profile updates to the server. It then clears the saved login
 * preferences and the AppConfig account fields, and finally sends message 0 to the activity's
 * handler.
 */
package unnamed;

import com.telvefen.ddmusic.UserInformatiomActivity;

public class LogoutTask
    implements Runnable
{

    public void run()
    {
        Logger.info("Data Thread", "sync data from server.");
        try
        {
            // A fresh StoreDatabase replaces the activity's data manager. It is opened for
            // writing, read and closed before any network call.
            UserInformatiomActivity.setDataManager(activity, new StoreDatabase(activity));
            UserInformatiomActivity.getDataManager(activity).getWritableDb();
            UserInfo userInfo = UserInformatiomActivity.getDataManager(activity).getUserInfo();
            // The score sent is the stored score minus the "user_score" preference. For example,
            // 120 stored and 20 saved gives 100.
            userInfo.score = userInfo.score - PrefsHelper.getIntPref(activity, "user_score");
            UserInformatiomActivity.getDataManager(activity).close();
            if(DeviceInfo.isNetworkAvailable(activity))
            {
                long currTime;
                long elapsedTime;
                if(AppConfig.sessionStarted == 1)
                {
                    currTime = System.currentTimeMillis();
                    // Online time is whole seconds since the session start, so 90,500 ms gives
                    // "90".
                    elapsedTime = currTime - AppConfig.sessionStartTime;
                    userInfo.onlineTotalTime = String.valueOf(elapsedTime / 1000L);
                } else
                {
                    userInfo.onlineTotalTime = "0";
                }
                // Times above 0x15180 seconds are sent as "0", and the online count is always sent
                // as 0.
                if(Integer.parseInt(userInfo.onlineTotalTime) > 0x15180)
                    userInfo.onlineTotalTime = "0";
                userInfo.onlineCount = 0;
                // Both requests are built from the same userInfo and user id and sent one after
                // the other, with the edit request first.
                String editSubmit = DdstoreRequests.updateProfileRequest("edit_userinfo_req", userInfo, UserInformatiomActivity.getUserId(activity));
                Logger.info("UserInformatiomActivity", (new StringBuilder()).append("editSubmit").append(editSubmit).toString());
                String submit = DdstoreRequests.updateUserInfoRequest(userInfo, UserInformatiomActivity.getUserId(activity));
                NetworkUtils.sendPacket(editSubmit);
                NetworkUtils.sendPacket(submit);
                Logger.info("UserInformatiomActivity", (new StringBuilder()).append("submit").append(submit).toString());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Login state is cleared even when offline, and when the sync above failed. "password" is
        // set to "-1", not empty.
        AppConfig.defaultText = "";
        PrefsHelper.putStringPref(activity, "register_ok", "");
        PrefsHelper.putStringPref(activity, "password", "-1");
        PrefsHelper.putStringPref(activity, "login_username", "");
        PrefsHelper.putStringPref(activity, "login_ack", "");
        PrefsHelper.putStringPref(activity, "register_connecting", "");
        PrefsHelper.putStringPref(activity, "register_sign", "");
        AppConfig.imei = "";
        AppConfig.subscriberId = "";
        AppConfig.accountKey = "";
        // The handler hears of the logout only after every field above has been cleared.
        UserInformatiomActivity.getHandler(activity).sendEmptyMessage(0);
    }

    final UserInformatiomActivity activity;

    public LogoutTask(UserInformatiomActivity activity)
    {
        this.activity = activity;
    }
}
