/*
 * Click listener for a dialog on the user information screen. Its onClick does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.UserInformatiomActivity;

public class NoopDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final UserInformatiomActivity activity;

    public NoopDialogClickListener(UserInformatiomActivity activity)
    {
        this.activity = activity;
    }
}
