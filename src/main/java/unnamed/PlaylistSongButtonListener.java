/*
 * Click listener for one playlist row's buttons, built with the row position. Each click is
 * forwarded to the adapter's handler: play sends code 2 and delete sends code 5, both with the
 * position in arg1; pause sends 3 without it, and other views are ignored.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.R;

class PlaylistSongButtonListener
    implements View.OnClickListener
{
    final PlaylistSongAdapter owner;
    final int position;

    PlaylistSongButtonListener(PlaylistSongAdapter adapter, int row)
    {
        owner = adapter;
        position = row;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.itemPlay:
            Message message1 = owner.handler.obtainMessage(2, position, 0);
            owner.handler.sendMessage(message1);
            break;

        case R.id.itemPause:
            owner.handler.sendEmptyMessage(3);
            break;

        case R.id.itemDelete:
            Message message = owner.handler.obtainMessage(5, position, 0);
            owner.handler.sendMessage(message);
            break;

        default:
            break;
        }
    }
}
