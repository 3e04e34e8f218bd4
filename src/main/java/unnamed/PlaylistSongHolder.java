package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one PlaylistSongAdapter row: title, artist, time and the play, pause and
 * delete buttons.
 */
class PlaylistSongHolder
{
    TextView nameView;
    TextView artistView;
    TextView timeView;
    ImageView playButton;
    ImageView pauseButton;
    ImageView deleteButton;
    final PlaylistSongAdapter owner;

    PlaylistSongHolder(PlaylistSongAdapter owner)
    {
        this.owner = owner;
    }
}
