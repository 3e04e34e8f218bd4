package unnamed;

import com.telvefen.ddmusic.player.PlayService;

/**
 * The binder PlayService hands out (onBind): each IPlayService call goes to the PlayService method
 * that does the work.
 */
public class PlayServiceBinder extends PlayServiceStub {

    final PlayService service;

    public PlayServiceBinder(PlayService service) {
        this.service = service;
    }

    public void playNext() {
        service.playNext();
    }

    public void playPrevious() {
        service.playPrevious();
    }

    public void playAt(int index) {
        service.playAt(index);
    }

    /**
     * The sleep timer: stops playback after time ms; a negative time cancels it.
     */
    public void scheduleClose(long time) {
        service.scheduleClose(time);
    }

    public void pause() {
        service.pause();
    }

    /**
     * Resumes a paused player, or loads and plays the current track.
     */
    public void resume() {
        service.startPlayback();
    }

    public void stop() {
        service.stop();
    }

    public void updatePlaylist(SongInfo files[]) {
        service.updatePlaylist(files);
    }

    public void setPlaylist(SongInfo files[]) {
        service.setPlaylist(files);
    }

    public SongInfo[] getPlaylist() {
        return service.getPlaylist();
    }

    /**
     * Plays this song at once (the same song keeps playing).
     */
    public void playTrack(SongInfo song) {
        service.playTrack(song);
    }

    /**
     * Makes this song the current one without playing it; a different song stops the player.
     */
    public void switchTrack(SongInfo song) {
        service.switchTrack(song);
    }

    public SongInfo getCurrentTrack() {
        return service.getCurrentTrack();
    }

    public SongInfo getTrackAt(int index) {
        return service.getTrackAt(index);
    }

    public SongInfo getNextTrack() {
        return service.getNextTrack();
    }

    /**
     * True while the stream is still buffering (below 99 %).
     */
    public boolean isBuffering() {
        return PlayService.isBufferingState(service);
    }

    /**
     * The last buffer percentage the player reported.
     */
    public int getBufferPercent() {
        return PlayService.getBufferPercent(service);
    }

    public void seekToPosition(int pos) {
        service.seekTo(pos);
    }

    public int getDuration() {
        return service.getDuration();
    }

    public int getPosition() {
        return service.getPosition();
    }

    public void setRepeatMode(int mode) {
        service.setRepeatMode(mode);
    }

    public void setShuffleMode(int mode) {
        service.setShuffleMode(mode);
    }

    public int getPlaybackState() {
        return service.getPlaybackState();
    }

    public int getRepeatMode() {
        return service.getRepeatMode();
    }

    public int getShuffleMode() {
        return service.getShuffleMode();
    }

    public int getCurrentIndex() {
        return service.getCurrentIndex();
    }

    public int getPlaylistSize() {
        return service.getPlaylistSize();
    }

    public long getScheduledTime() {
        return service.getScheduledTime();
    }
}
