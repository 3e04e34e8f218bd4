/*
 * Turns the chosen item of a list dialog into a handler message: index 0, 1 and 2 post 2001, 2002
 * and 2003. Each message carries the row position and the playlist fixed at construction. Any
 * other index, or a null handler, posts nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    final Handler handler;
    final int position;
    final PlaylistInfo playlist;

    MultiActionDialogListener(Handler handler, int position, PlaylistInfo playlist) {
        this.handler = handler;
        this.position = position;
        this.playlist = playlist;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (handler != null) {
            // Dialog button constants are negative, so a click on a button matches no case and
            // sends nothing.
            switch (i) {
                case 0:
                    // Position goes in arg1 and the playlist object in obj.
                    handler.sendMessage(handler.obtainMessage(2001, position, 0, playlist));
                    break;
                case 1:
                    handler.sendMessage(handler.obtainMessage(2002, position, 0, playlist));
                    break;
                case 2:
                    handler.sendMessage(handler.obtainMessage(2003, position, 0, playlist));
                    break;
            }
        }
    }
}
