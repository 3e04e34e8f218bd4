/*
 * Broadcast receiver that forwards each intent and its action to the activity's handler, but only
 * while the activity has a play service; otherwise the broadcast is dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MusicPlayerReceiver extends BroadcastReceiver {

    final MusicPlayerActivity activity;

    public MusicPlayerReceiver(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MusicPlayerActivity.getPlayService(activity) != null) {
            MusicPlayerActivity.handleBroadcast(this.activity, intent, action);
        }
    }
}
