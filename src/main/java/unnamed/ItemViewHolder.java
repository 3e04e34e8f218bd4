/*
 * Holds one playlist row's icon and label views, bound to its MusicPlaylistItem.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
{
    ImageView icon;
    TextView label;
    final MusicPlaylistItem owner;

    ItemViewHolder(MusicPlaylistItem owner)
    {
        this.owner = owner;
    }
}
