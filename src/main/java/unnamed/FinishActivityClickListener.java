/*
 * Header menu click handler for the app download screen: menu id 0 finishes the activity, and
 * every other id is ignored.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.AppDownloadActivity;
import com.telvefen.ddmusic.customerview.HeaderMenu;

public class FinishActivityClickListener implements HeaderMenu.OnItemClickListener
{
    final AppDownloadActivity activity;
    
    public FinishActivityClickListener(AppDownloadActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(View view, int menuId)
    {
        switch (menuId)
        {
            default:
                break;
            case 0://关闭
                activity.finish();
                break;
        }
    }
}
