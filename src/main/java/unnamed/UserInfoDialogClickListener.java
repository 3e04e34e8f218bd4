/*
 * Dialog click listener that runs the activity's logout for any button, since the which argument
 * is not examined.
 */
package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.UserInformatiomActivity;

public class UserInfoDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public UserInfoDialogClickListener(UserInformatiomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInformatiomActivity.runLogout(activity);
    }

    final UserInformatiomActivity activity;
}
