/*
 * Turns player event broadcasts into one handler message for the download activity. Start, pause,
 * previous, next, repeat, stop, end of play and error each send empty message 2 to the activity's
 * handler. EVENT_DESTROYED and any other action send nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvefen.ddmusic.AppDownloadActivity;

public class PlayerEventReceiver extends BroadcastReceiver
{
    /**
     * Used only to reach the activity's handler through AppDownloadActivity.getHandler.
     */
    final AppDownloadActivity activity;

    public PlayerEventReceiver(AppDownloadActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Actions are compared in order with equals; because every matched action sends the same
        // code, the handler cannot tell which event fired.
        if (action.equals("com.telvefen.ddmusic.music.EVENT_START"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_PAUSE"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_PREV") || action.equals("com.telvefen.ddmusic.music.EVENT_NEXT") || action.equals("com.telvefen.ddmusic.music.EVENT_REPEAT"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_STOP"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_END_PLAY"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_ERROR"))
            AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
        else
        if (action.equals("com.telvefen.ddmusic.music.EVENT_DESTROYED"));
    }
}
