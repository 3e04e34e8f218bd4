/*
 * Handles a tap on a portrait in the user information screen's picture list. The chosen entry's
 * URL and number are saved to preferences and the database, and the user profile is sent to the
 * server when online. The portrait is then shown from its cached file or loaded from its URL, and
 * the menu dialog is dismissed.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.telvefen.ddmusic.UserInformatiomActivity;

public class PortraitItemClickListener
    implements AdapterView.OnItemClickListener
{

    public void onItemClick(AdapterView adapterView, View view, int pos, long id)
    {
        // pos indexes the activity's picture list, and the same entry supplies the URL and
        // portrait number below.
        String urlPath = ((UserInfo)UserInformatiomActivity.getPictureList(activity).get(pos)).portraitUrl;
        // The file name is the last URL segment with its extension replaced by ".ddle", e.g.
        // ".../p/12.png" gives "12.ddle"; a segment with no "." keeps its whole text.
        String fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1, urlPath.length());
        String finalFileName = (new StringBuilder()).append(fileName.substring(0, fileName.lastIndexOf(".") > -1 ? fileName.lastIndexOf(".") : fileName.length())).append(".ddle").toString();
        // Only the path, URL, imsi and number are set on this record before updatePortrait.
        UserInfo portraitInfo = new UserInfo();
        portraitInfo.portraitPath = finalFileName;
        portraitInfo.portraitUrl = ((UserInfo)UserInformatiomActivity.getPictureList(activity).get(pos)).portraitUrl;
        portraitInfo.imsi = "1001";
        portraitInfo.portraitNumber = ((UserInfo)UserInformatiomActivity.getPictureList(activity).get(pos)).portraitNumber;
        Logger.info("UserInformatiomActivity", (new StringBuilder()).append("portraitInfo.portrait_number==  ").append(UserInformatiomActivity.getCurrentUser(activity).portraitNumber).toString());
        // The preference is written before the database update, so it is stored even if a later
        // step throws.
        PrefsHelper.putStringPref(activity, "portrait_number", ((UserInfo)UserInformatiomActivity.getPictureList(activity).get(pos)).portraitNumber);
        // A fresh StoreDatabase replaces the activity's data manager, and the user record is read
        // back on it after updatePortrait. The score sent is the stored score minus the
        // "user_score" preference, as in LogoutTask.
        UserInformatiomActivity.setDataManager(activity, new StoreDatabase(activity));
        UserInformatiomActivity.getDataManager(activity).getWritableDb();
        UserInformatiomActivity.getDataManager(activity).updatePortrait(portraitInfo);
        UserInfo userInfo = UserInformatiomActivity.getDataManager(activity).getUserInfo();
        userInfo.score = userInfo.score - PrefsHelper.getIntPref(activity, "user_score");
        UserInformatiomActivity.getDataManager(activity).close();
        if(DeviceInfo.isNetworkAvailable(activity))
        {
            // When sessionStarted is 1, online time is the number of seconds since
            // AppConfig.sessionStartTime; otherwise it is 0.
            if(AppConfig.sessionStarted == 1)
            {
                long nowtime = System.currentTimeMillis();
                long elapsedTime = nowtime - AppConfig.sessionStartTime;
                userInfo.onlineTotalTime = String.valueOf(elapsedTime / 1000L);
            } else
            {
                userInfo.onlineTotalTime = "0";
            }
            // Times above 0x15180 seconds are sent as "0", and the edit request goes out before
            // the user info request.
            if(Integer.parseInt(userInfo.onlineTotalTime) > 0x15180)
                userInfo.onlineTotalTime = "0";
            userInfo.onlineCount = 0;
            String editSubmit = DdstoreRequests.updateProfileRequest("edit_userinfo_req", userInfo, UserInformatiomActivity.getUserId(activity));
            Logger.info("UserInformatiomActivity", (new StringBuilder()).append("editSubmit").append(editSubmit).toString());
            String submit = DdstoreRequests.updateUserInfoRequest(userInfo, UserInformatiomActivity.getUserId(activity));
            NetworkUtils.sendPacket(editSubmit);
            NetworkUtils.sendPacket(submit);
            Logger.info("UserInformatiomActivity", (new StringBuilder()).append("submit").append(submit).toString());
        }
        // The cached file is the .ddle name built above, looked up in the app directory. When it
        // can't be decoded, ImageLoadingTask is started with the picture URL, the user image view
        // and the menu view's context. The view is still given the null drawable straight away.
        Drawable drawable = Drawable.createFromPath(DeviceInfo.getAppDirFile(finalFileName).getAbsolutePath());
        if(drawable == null)
            (new ImageLoadingTask()).execute(new ImageCacheEntry[] {
                new ImageCacheEntry(((UserInfo)UserInformatiomActivity.getPictureList(activity).get(pos)).portraitUrl, UserInformatiomActivity.getUserImageView(activity), UserInformatiomActivity.getMenuView(activity).getContext())
            });
        UserInformatiomActivity.getUserImageView(activity).setImageDrawable(drawable);
        UserInformatiomActivity.getMenuDialog(activity).dismiss();
    }

    final UserInformatiomActivity activity;

    public PortraitItemClickListener(UserInformatiomActivity activity)
    {
        this.activity = activity;
    }
}
