/*
 * Positive-button handler of the delete confirmation dialog: it deletes the download for the row's
 * musicId through MarketMusicControl, ignoring the dialog and which arguments.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final ItemClickListener listener;
    final Context context;

    DeleteClickListener(ItemClickListener listener, Context context) {
        this.listener = listener;
        this.context = context;

    }

    public void onClick(DialogInterface dialog,
                        int which) {
        MarketMusicControl.deleteDownload(this.context,
                listener.item.musicId);
    }
}
