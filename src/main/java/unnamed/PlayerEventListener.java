/*
 * Turns MediaPlayer callbacks into PlayService state changes and broadcasts. Buffering updates set
 * the service's buffering flag and percent, preparing starts playback, completion stops the
 * current song and moves on through the playlist, and errors stop the service and broadcast
 * EVENT_ERROR. startSent keeps EVENT_START from being sent on every buffering tick.
 */
package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;

import com.telvefen.ddmusic.player.PlayService;

public class PlayerEventListener implements
        MediaPlayer.OnBufferingUpdateListener,  
        MediaPlayer.OnCompletionListener,  
        MediaPlayer.OnErrorListener,   
        MediaPlayer.OnPreparedListener {
    
    public PlayerEventListener(PlayService service) {
        this.service = service;
        this.startSent = false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug("PlayService", "Media Player Buffer " + percent + "%");
        // set max buffer size, notify the UI
        if (percent < 99) {
            PlayService.setBuffering(service, true);
            PlayService.setBufferPercent(service, percent);

            // started.
            if (!startSent) {
                Intent intent = new Intent("com.telvefen.ddmusic.music.EVENT_START");
                service.sendBroadcast(intent);
                service.updateNotification("com.telvefen.ddmusic.music.EVENT_START");

                startSent = true;
            }
        } else {
            // Only the transition out of buffering acts; later updates at 99 or 100 percent do
            // nothing.
            if (PlayService.isBuffering(service)) {  // start to play
                PlayService.setBuffering(service, false);

                if (PlayService.getMediaPlayer(service).isPlaying()) {
                    Intent intent = new Intent("com.telvefen.ddmusic.music.EVENT_START");
                    service.sendBroadcast(intent);
                    service.updateNotification("com.telvefen.ddmusic.music.EVENT_START");

                    // Clearing startSent lets the next buffering spell send its start event once
                    // again.
                    startSent = false;
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.debug("PlayService", "Player onCompletion.");

        PlayService.setPlayerState(service, PlayService.PLAYER_SEEKING);
        Intent intent = new Intent("com.telvefen.ddmusic.music.EVENT_END_PLAY");
        service.sendBroadcast(intent);

        PlayService.setPlaybackState(service, 1003);
        PlayService.setBuffering(service, false);

        // stop old song
        service.stop();

        // play next song.
        if (PlayService.getPlaylistArray(service) != null) {
            // An index of -1 is treated as the first playlist entry.
            if (PlayService.getIndex(service) == -1) {
                PlayService.setCurrentIndex(service, 0);
            }

            // If the entry at the index differs from the current track that entry is played; if it
            // is the same track, playback moves to the next one.
            if (PlayService.getPlaylistArray(service)[PlayService.getIndex(service)].isSameSong(
                    PlayService.getCurrentTrackOf(service)) == false) {
                PlayService.setCurrentTrack(service, PlayService.getPlaylistArray(service)[PlayService.getIndex(service)]);
                service.startPlayback();
            } else {
                // play next
                service.playNext();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("PlayService", "Player onError.");

        PlayService.setPlayerState(service, PlayService.PLAYER_ERROR);
        PlayService.stopInternalFromStatic(service);

        // 发送失败广播
        Intent intent1 = new Intent("com.telvefen.ddmusic.music.EVENT_ERROR");
        service.sendBroadcast(intent1);
        
        // Returning false makes MediaPlayer also call onCompletion, so the completion path runs
        // after an error.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("PlayService", "Player onPrepared.");

        // PLAYER_COMPLETED is set just before start and replaced by PLAYER_STARTED right after.
        PlayService.setPlayerState(service, PlayService.PLAYER_COMPLETED);
        PlayService.getMediaPlayer(service).start();

        PlayService.setPlayerState(service, PlayService.PLAYER_STARTED);
        Intent intent = new Intent("com.telvefen.ddmusic.music.EVENT_START");
        service.sendBroadcast(intent);

        PlayService.setPlaybackState(service, 1000);

        PlayService.setBuffering(service, false);
        service.updateNotification("com.telvefen.ddmusic.music.EVENT_START");
    }

    boolean startSent;
    final PlayService service;
}
