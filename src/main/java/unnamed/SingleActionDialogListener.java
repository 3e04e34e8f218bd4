/*
 * Dialog listener that reacts only to item 0, posting message 2001 with the row position in arg1
 * and the playlist in obj; any other index, or a null handler, sends nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

final class SingleActionDialogListener implements DialogInterface.OnClickListener {
    final Handler handler;
    final int position;
    final PlaylistInfo playlist;

    SingleActionDialogListener(Handler handler, int position, PlaylistInfo playlist) {
        this.handler = handler;
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (handler != null) {
            switch (i) {
                case 0:
                    // Position goes in arg1 and the playlist object in obj.
                    handler.sendMessage(handler.obtainMessage(2001, position, 0, playlist));
            }
        }
    }
}
