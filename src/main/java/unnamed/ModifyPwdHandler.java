package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.Modify_pwd;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.UserInformatiomActivity;

public class ModifyPwdHandler extends Handler
{
    final Modify_pwd activity;

    public ModifyPwdHandler(Modify_pwd modify_pwd)
    {
        super();
        activity = modify_pwd;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Message 0 opens user info, dismisses the loading dialog and shows the success text.
        // Message 1 clears the original-password field and shows the error text for
        // AppConfig.errorMessage.
        switch (message.what)
        {
        case 0:
            activity.startActivity(new Intent(activity, UserInformatiomActivity.class));
            Modify_pwd.getLoadingDialog(activity).dismiss();
            Modify_pwd.showMessage(activity, activity.getText(R.string.amendsucces).toString());
            break;

        case 1:
            Modify_pwd.getOriginalPwdInput(activity).setText("");
            String s = DeviceInfo.getErrorMessage(activity, AppConfig.errorMessage);
            // errorMessage is reset after use so a later failure does not reuse it.
            AppConfig.errorMessage = "";
            // no text from the server means no reply at all
            if ("".equals(s))
                s = activity.getText(R.string.msg_networkerror).toString();
            Modify_pwd.getLoadingDialog(activity).dismiss();
            Modify_pwd.showMessage(activity, s);
            break;

        default:
            break;
        }
    }
}
