/*
 * Handles any message, whatever its code, by dismissing the user-info activity's logout dialog,
 * starting the Login activity and finishing the user-info activity. The dialog is dismissed first
 * so it is not left attached to a closing window.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.UserInformatiomActivity;

public class LoginRedirectHandler extends Handler
{
    final UserInformatiomActivity activity;

    public LoginRedirectHandler(UserInformatiomActivity userinformatiomactivity)
    {
        super();
        activity = userinformatiomactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        UserInformatiomActivity.getLogoutDialog(activity).dismiss();
        Intent intent = new Intent(activity, Login.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
