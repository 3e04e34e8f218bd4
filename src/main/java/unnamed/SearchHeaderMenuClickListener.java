/*
 * Handles taps on the search screen's header menu.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.MusicSearchListViewActivity;
import com.telvefen.ddmusic.customerview.HeaderMenu.OnItemClickListener;

public class SearchHeaderMenuClickListener
    implements OnItemClickListener
{

    @Override
    public void onItemClick(View view, int position)
    {
        // Position 0 finishes the search activity, and every other position does nothing.
        switch(position)
        {
        case 0:
            activity.finish();
            break;
        }
    }

    final MusicSearchListViewActivity activity;

    public SearchHeaderMenuClickListener(MusicSearchListViewActivity activity)
    {
        this.activity = activity;
    }
}
