/*
 * Handles HeaderMenu clicks for the user-info screen: position 0 finishes the activity, returning
 * to the previous screen on the back stack, and any other position does nothing.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.UserInformatiomActivity;
import com.telvefen.ddmusic.customerview.HeaderMenu;

public class MenuItemClickListener
    implements HeaderMenu.OnItemClickListener
{
    final UserInformatiomActivity activity;

    public MenuItemClickListener(UserInformatiomActivity userinformatiomactivity)
    {
        activity = userinformatiomactivity;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        switch (position)
        {
        case 0:
            activity.finish();
            break;

        default:
            break;
        }
    }
}
