/*
 * Turns playback-command broadcasts into calls on the PlayService it was built with, one action
 * string per command; actions it does not know are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvefen.ddmusic.player.PlayService;

/**
 * 播放服务的控制的接收者
 */
public class ControlReceiver extends BroadcastReceiver {

    final PlayService service;

    public ControlReceiver(PlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("PlayService", "ControlReceiv -- onReceive()");
        String action = intent.getAction();
        // The actions are compared in turn down this chain, so at most one service call runs per
        // broadcast.
        if (action.equals("com.telvefen.ddmusic.music.cmd_next")) {
            service.playNext();
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_previous")) {
            service.playPrevious();
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_play")) {
            service.startPlayback();
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_play_item")) {
            // the bundle needs the class loader to unmarshal the parcelable
            Bundle bundle = intent.getBundleExtra("DATA");
            bundle.setClassLoader(SongInfo.class.getClassLoader());
            // The song does not come as a direct extra on the intent; it sits inside the "DATA"
            // bundle under its own key.
            SongInfo songInfo = (SongInfo) bundle.getParcelable("com.telvefen.ddmusic.music.data_play_item");
            service.playTrack(songInfo);
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_play_pause")) {
            // Play/pause toggles on the service's current state: it pauses while playing and
            // otherwise starts playback.
            if (PlayService.isPlayingState(service)) {
                service.pause();
            } else {
                service.startPlayback();
            }
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_pause")) {
            service.pause();
        } else if (action.equals("com.telvefen.ddmusic.music.cmd_stop")) {
            service.stop();
        }
    }
}
