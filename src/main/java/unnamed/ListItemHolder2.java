package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one MusicListAdapter2 row: title, artist, time and the play, pause and
 * delete buttons.
 */
class ListItemHolder2
{
    TextView nameView;
    TextView artistView;
    TextView timeView;
    ImageView coverView;
    ImageView playView;
    ImageView menuView;
    final MusicListAdapter2 owner;

    ListItemHolder2(MusicListAdapter2 owner)
    {
        this.owner = owner;
    }
}
