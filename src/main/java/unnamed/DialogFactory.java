/*
 * Builds the app's AlertDialogs: a playlist operation menu, a single-choice list of scan targets
 * and a play-mode menu. Each dialog gets a listener that wraps the caller's Handler, so a tap is
 * passed on to that handler rather than handled here.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.telvefen.ddmusic.R;

public class DialogFactory
{

    public DialogFactory()
    {
    }

    public static Dialog createPlaylistDialog(Context context, Handler handler, int position, PlaylistInfo item)
    {
        AlertDialog dlg = null;
        // A negative id gives null, so callers must check the result. Id 1 gets the
        // default-playlist menu with a single-action listener, and every other id from 0 up gets
        // the general playlist menu.
        if(item.id >= 0)
            if(item.id == 1)
            {
                SingleActionDialogListener listener = new SingleActionDialogListener(handler, position, item);
                dlg = (new android.app.AlertDialog.Builder(context)).setTitle(item.title).setItems(R.array.menu_default_playlist_operation, listener).create();
            } else
            {
                MultiActionDialogListener listener = new MultiActionDialogListener(handler, position, item);
                dlg = (new android.app.AlertDialog.Builder(context)).setTitle(item.title).setItems(R.array.menu_playlist_operation, listener).create();
            }
        return dlg;
    }

    public static Dialog createScannerDialog(Context context, Handler handler, MusicPlaylistItem playlist[])
    {
        DismissDialogListener listener = new DismissDialogListener(handler);
        // Entry 0 of the playlist is left out, so a playlist of 4 gives 3 choices and choice i
        // stands for playlist[i + 1]. At least one entry is needed.
        CharSequence items[] = new CharSequence[playlist.length - 1];
        for(int i = 1; i < playlist.length; i++)
            items[i - 1] = playlist[i].music.title;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.title_scanner_to);
        // Choice 0, that is playlist[1], starts checked.
        builder.setSingleChoiceItems(items, 0, listener);
        return builder.create();
    }

    public static Dialog createPlayModeDialog(Context context, Handler handler)
    {
        HandlerDialogListener listener = new HandlerDialogListener(handler);
        return (new android.app.AlertDialog.Builder(context)).setTitle(R.string.title_set_playmode).setItems(R.array.menu_playmode_operation, listener).create();
    }
}
