package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.UserInformatiomActivity;

/**
 * Results of the login screen's worker threads: 0 login done (Login.run), 1 and 2 login failed,
 * 5 registered and logged in, 9 register refused (RegisterTask). Twin of ModifyPwdHandler.
 */
public class LoginHandler extends Handler
{
    final Login activity;

    public LoginHandler(Login login)
    {
        super();
        activity = login;
    }

    @Override
    public void handleMessage(Message message)
    {
        Login.getLoadingDialog(activity).dismiss();
        switch (message.what)
        {
        case Login.LOGIN_OK:
        case 5:
            activity.startActivity(new Intent(activity, UserInformatiomActivity.class));
            activity.finish();
            break;

        case Login.LOGIN_FAIL:
        case Login.LOGIN_ERROR:
        case 9:
            String s = DeviceInfo.getErrorMessage(activity, AppConfig.errorMessage);
            // errorMessage is reset after use so a later failure does not reuse it; no text from the
            // server means no reply at all.
            AppConfig.errorMessage = "";
            if ("".equals(s))
                s = activity.getText(R.string.msg_networkerror).toString();
            Login.showMessage(activity, s);
            break;

        default:
            break;
        }
    }
}
