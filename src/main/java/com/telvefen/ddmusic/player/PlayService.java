/*
 * Plays a playlist of SongInfo through a single MediaPlayer. It exposes itself through a binder
 * built in the constructor, and in onCreate it registers a call-state listener and a broadcast
 * receiver for command intents. Track navigation in playNext, playPrevious and getNextTrack walks
 * the playlist either in order or through shuffleOrder. Repeat mode 0 stops at the end, 1 wraps
 * around, and 2 stays on the same track. startPlayback points the player at the track and calls
 * prepareAsync; state changes go out as EVENT_* broadcasts and are mirrored in the notification.
 * The static accessors at the end let helper classes read and write the private state.
 */
package com.telvefen.ddmusic.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvefen.ddmusic.Notificator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import unnamed.CallStateListener;
import unnamed.CloseTimerTask;
import unnamed.ControlReceiver;
import unnamed.Logger;
import unnamed.PlayerEventListener;
import unnamed.PlayServiceStub;
import unnamed.PlayServiceBinder;
import unnamed.SongInfo;

/**
 * Music playback service with two state fields. playerState holds the PLAYER_* values.
 * playbackState holds numeric codes: 1000 and 1005 count as active, and pause sets 1002.
 */
public class PlayService extends Service
{
	/**
	 * These constants are ordered on purpose. stop, stopInternal and getDuration treat any value
	 * above PLAYER_PREPARED (completed, started, paused, seeking) as a player on which
	 * MediaPlayer.stop and getDuration may be called.
	 */
	public static int PLAYER_IDLE = 0;
	public static int PLAYER_ERROR = 1;
	public static int PLAYER_STOPPED = 2;
	public static int PLAYER_PREPARED = 3;
	public static int PLAYER_COMPLETED = 4;
	public static int PLAYER_STARTED = 5;
	public static int PLAYER_PAUSED = 6;
	public static int PLAYER_SEEKING = 7;
	
	private Notificator notificator;
	private ControlReceiver controlReceiver;
	private PlayerEventListener playerListener;
	
	private final PlayServiceStub binder;
	private CallStateListener phoneMonitor;
	
	/**
	 * closeTimer is replaced on each scheduleClose and cancelled in onDestroy.
	 */
	private Timer closeTimer = null;
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * shuffleMode is 0 (off) or 1 (on); setShuffleMode turns any other value into 0. repeatMode is
	 * 0 (stop at end), 1 (wrap) or 2 (repeat the current track); setRepeatMode turns values
	 * outside 0..2 into 1.
	 */
	private int shuffleMode = 0;
	private int repeatMode = 1;
	private int playerState = PLAYER_PREPARED;
	/**
	 * 1001 is assigned every time the player is released or rebuilt; startPlayback sets 1000 once
	 * prepareAsync has been issued.
	 */
	private int playbackState = 1001;

	private boolean buffering = false;
	private int bufferPercent;
	/**
	 * -1 means no close is scheduled; scheduleClose only starts a timer for values above -1.
	 */
	private long scheduledTime = -1L;
	private SongInfo currentTrack;
	/**
	 * currentIndex is an index into playlist, never a position in shuffleOrder; -1 means no track
	 * is selected.
	 */
	private int currentIndex;
	private SongInfo[] playlist;
	/**
	 * shuffleOrder is a raw list of boxed playlist indices. indexOf(currentIndex) boxes the int,
	 * so the search is by value and not by position.
	 */
	private List shuffleOrder;

	/**
	 * playerListener must exist before initMediaPlayer runs, because that method registers it on
	 * the new player.
	 */
	public PlayService()
	{
		playerListener = new PlayerEventListener(this);
		phoneMonitor = new CallStateListener(this);
		
		// 创建MediaPlayer对象
		initMediaPlayer();

		currentIndex = -1;
		currentTrack = null;

		// 创建Binder对象
		binder = new PlayServiceBinder(this);

		shuffleOrder = new ArrayList();
	}

	/**
	 * True only for indices in [0, playlist.length); a null playlist makes every index invalid.
	 */
	private boolean isValidIndex(int index) {
		return(((index > (-1)) && (playlist != null)) && (playlist.length > index));
	}

	/**
	 * Creates a fresh player, wires all four callbacks to playerListener, and leaves it idle and
	 * not buffering.
	 */
	private void initMediaPlayer() {
		Logger.verbose("PlayService", "initMediaPlayer()");
		mediaPlayer = new MediaPlayer();

		if(mediaPlayer != null){
			playbackState = 1001;
			playerState = PLAYER_IDLE;

		} else {
			playbackState = 1004;
			playerState = PLAYER_ERROR;
		}
		buffering = false;

		mediaPlayer.setOnBufferingUpdateListener(playerListener);
		mediaPlayer.setOnErrorListener(playerListener);
		mediaPlayer.setOnCompletionListener(playerListener);
		mediaPlayer.setOnPreparedListener(playerListener);

		playerState = PLAYER_IDLE;
	}

	private boolean isActiveState() {
		if((playbackState != 1000) && (playbackState != 1005)){
			return false;
		} else {
			return true;
		}
	}

	private boolean isBufferingFlag() {
		return(buffering);
	}

	/**
	 * Releases the player without broadcasting EVENT_STOP, unlike stop. mediaPlayer is null
	 * afterwards, so it must be created again before reuse.
	 */
	private void stopInternal(){
		if(mediaPlayer == null){
			return;
		}
		Logger.verbose("PlayService","PlayService: internal_stop() ");
		// MediaPlayer.stop is only called once playback has moved past preparing; in the earlier
		// states, release alone is enough.
		if(playerState > PLAYER_PREPARED){
			mediaPlayer.stop();
			playerState = PLAYER_STOPPED;
		}
		mediaPlayer.release();
		mediaPlayer = null;
		playbackState = 1001;

		buffering = false;

		clearNotification();
	}

	// Builds a random play order of all playlist indices
	private void shufflePlaylist() {
		shuffleOrder.clear();

		// A null playlist leaves shuffleOrder empty.
		if(playlist!=null) {
			int length = playlist.length;
			Random rand = new Random(System.currentTimeMillis());
			int remaining[] = new int[length];

			for(int i=0;i<length;i++){
				remaining[i] = i;
			}

			// Picks without replacement. Each pass draws r in [0, j], appends remaining[r], then
			// shifts the tail left so the gap closes. Example with 3 tracks: {0,1,2}, r=1 adds 1
			// giving {0,2,2}; r=0 adds 0 giving {2,2,2}; j=0 adds 2, so the order is [1,0,2]. Each
			// index appears exactly once.
			for(int j=length-1;j>=0;j--){
				int r = rand.nextInt(j + 1);

				shuffleOrder.add(remaining[r]);

				for(int k=r;k<=(j-1);k++){
					remaining[k] = remaining[k+1];
				}
			}
		}
	}

	public SongInfo getCurrentTrack(){
		return(currentTrack!=null ? (currentTrack) : null);
	}

	public SongInfo getTrackAt(int index) {
		return(isValidIndex(index) ? (playlist[index]) : null);
	}

	/**
	 * time is a delay in milliseconds for Timer.schedule, and 0 closes at once. Any earlier timer
	 * is cancelled first, so a negative value only cancels, and scheduledTime keeps the value as
	 * given.
	 */
	public void scheduleClose(long time){
		scheduledTime = time;
		if(closeTimer != null){
			closeTimer.cancel();
		}
		if(time > -1){
			closeTimer = new Timer();

			closeTimer.schedule(new CloseTimerTask(this), time);
		}
	}

	/**
	 * A null file is ignored. The same song is restarted only when playbackState is not 1000, 1002
	 * or 1005, so asking again for a song that is playing or paused does nothing.
	 */
	public void playTrack(SongInfo file) {
		if(file != null){
			if(!file.isSameSong(currentTrack) || ((playbackState != 1000) 
								&& (playbackState != 1002) 
								&& (playbackState != 1005))){
				stopInternal();
				currentTrack = file;
				startPlayback();
			}
		}
	}

	/**
	 * action must be non-null. Only the START and PAUSE actions change the notification; any other
	 * action just makes sure the Notificator exists.
	 */
	public void updateNotification(String action) {
		if(notificator == null) {
			notificator = Notificator.getInstance(this);
		}
		if(action.equals("com.telvefen.ddmusic.music.EVENT_START")){
			notificator.showNowPlaying(currentTrack);

		}else if(action.equals("com.telvefen.ddmusic.music.EVENT_PAUSE")){
			notificator.showPaused(currentTrack);
		}
	}

	/**
	 * Compares array references, so passing the same array again does nothing even if its contents
	 * changed. A new array resets currentIndex to where currentTrack sits (the last match if it
	 * appears twice, -1 if it is absent) and reshuffles.
	 */
	public void setPlaylist(SongInfo[] tracks){
		if(playlist != tracks){
			playlist = tracks;

			if(playlist == null){
				currentIndex = -1;
				shuffleOrder.clear();

			} else {
				currentIndex = -1;

				if(currentTrack != null){
					int totalTracks = playlist.length;

					for(int i=0;i<totalTracks;i++){
						// Every playlist element must be non-null here, because isSameSong is
						// called on it.
						if(playlist[i].isSameSong(currentTrack)){
							currentIndex = i;
						}
					}
				}
				shufflePlaylist();
			}
		}
	}

	/**
	 * Works out the following track without changing any state. Example with 5 tracks,
	 * currentIndex 4 and shuffle off: repeat 1 returns playlist[0], repeat 0 returns null, and
	 * repeat 2 returns playlist[4]. If playlist[currentIndex] is not the current track, that entry
	 * itself is returned.
	 */
	public SongInfo getNextTrack() {
		int nextTrackIndex;
		int shuffleIndex;
		SongInfo nextTrackFile;

		nextTrackFile = null;
		if((currentIndex > -1) && ((playlist != null) && (currentIndex < playlist.length))){
			nextTrackIndex = currentIndex;

			if(playlist[currentIndex].isSameSong(currentTrack)){

				if(repeatMode == 2){
					/* do nothing */
				} else if(shuffleMode == 1){
					shuffleIndex = this.shuffleOrder.indexOf(currentIndex);

					if((shuffleIndex > -1) && ((shuffleIndex < this.shuffleOrder.size()-1))){

						shuffleIndex++;
						nextTrackIndex = (Integer)this.shuffleOrder.get(shuffleIndex);

					} else {
						// When the current index is last in shuffleOrder, or missing from it, the
						// order wraps to its first entry unless repeat is 0.
						nextTrackIndex = (Integer)this.shuffleOrder.get(0);
						if(repeatMode == 0){
							nextTrackIndex = (-1);
						}
					}

				} else {
					nextTrackIndex = currentIndex + 1;
					if(nextTrackIndex >= playlist.length){
						if(repeatMode == 0){
							nextTrackIndex = -1;
						} else {
							nextTrackIndex = 0;
						}
					}
				}
			}
			if(nextTrackIndex > -1){
				nextTrackFile = playlist[nextTrackIndex];
			}
		}
		return(nextTrackFile);
	}

	/**
	 * Only selects a track; it neither stops nor starts playback. An invalid index clears
	 * currentTrack but leaves currentIndex unchanged.
	 */
	public void playAt(int index) {
		currentTrack = null;

		if((playlist != null) && ((index > -1) && (index < playlist.length))){
			currentIndex = index;
			currentTrack = playlist[index];
		}
	}

	/**
	 * file must be non-null. Only a different song triggers stop, which broadcasts EVENT_STOP.
	 * currentIndex is not updated, so playNext and playPrevious will replay playlist[currentIndex]
	 * instead of stepping on from here.
	 */
	public void switchTrack(SongInfo file) {
		if(!file.isSameSong(currentTrack)){
			stop();
		}
		currentTrack = file;
	}

	/**
	 * Runs setPlaylist and then validates the index again, even when the same array was passed.
	 * With no current track the index becomes 0; otherwise it is kept only if that entry still
	 * matches currentTrack.
	 */
	public void updatePlaylist(SongInfo[] tracks){  
		setPlaylist(tracks);

		if(tracks != null){
			if(currentTrack == null){
				currentIndex = 0;

			} else {
				if((currentIndex < 0) || !playlist[currentIndex].isSameSong(currentTrack)){
					currentIndex = -1;
				}
			}
		} else {
			currentIndex = -1;
		}
	}

	public int getCurrentIndex(){
		return(currentIndex);
	}

	/**
	 * position is in milliseconds and is passed straight to MediaPlayer.
	 */
	public void seekTo(int position){
		if((mediaPlayer != null) && (currentTrack != null)){
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Gives the track length in milliseconds, or 0 while nothing has moved past preparing.
	 */
	public int getDuration() {
		if((mediaPlayer != null) && ((currentTrack != null) && (playerState > PLAYER_PREPARED))){
			return(mediaPlayer.getDuration());
		}else {
			return(0);
		}
	}

	/**
	 * Turning shuffle on always builds a new random order, even when it was already on.
	 */
	public void setShuffleMode(int mode){
		if(mode == 0){
			this.shuffleMode = 0;

		} else if(mode == 1){
			this.shuffleMode = 1;

			shufflePlaylist();
		} else {
			this.shuffleMode = 0;
		}
	}

	/**
	 * Reports the player position only while it is active or paused (1000, 1005, 1002); otherwise
	 * it returns 0.
	 */
	public int getPosition() {
		if((mediaPlayer != null) && ((currentTrack != null) && 
							((playbackState == 1000) 
							|| (playbackState == 1005) 
							|| (playbackState == 1002)))){
			return(mediaPlayer.getCurrentPosition());
		}else {
			return(0);
		}
	}

	public void setRepeatMode(int mode){
		if((mode >= 0)&& (mode <= 2)){
			this.repeatMode = mode;
		} else {
			this.repeatMode = 1;
		}
	}

	public SongInfo[] getPlaylist(){
		return(playlist);
	}

	public int getPlaybackState() {
		return(this.playbackState);
	}

	public int getShuffleMode(){
		return(this.shuffleMode);
	}

	public int getRepeatMode(){
		return(this.repeatMode);
	}

	public int getPlaylistSize() {
		return(playlist != null ? (playlist.length) : 0);
	}

	public long getScheduledTime(){
		return(scheduledTime);
	}

	/**
	 * stop runs first, which releases the player and broadcasts EVENT_STOP, so startPlayback
	 * always builds a fresh one. If currentIndex is -1, playback starts at 0. If the entry at
	 * currentIndex is not currentTrack, that entry is played instead of advancing. Example with
	 * shuffleOrder [2,0,1]: at index 0 the next is 1, and at index 1 it wraps to 2. With repeat 0
	 * at the end it returns with playback stopped and the index unchanged.
	 */
	public void playNext() {
		int nextTrackIndex;
		int shuffleIndex;

		stop();
		if((playlist != null) && ((playlist.length != 0) && (currentIndex <= playlist.length))){
			if(currentIndex == -1){
				currentIndex = 0;

			} else {
				if(playlist[currentIndex].isSameSong(currentTrack)){
					nextTrackIndex = currentIndex;

					if(repeatMode == 2){
						/* do nothing */
					} else if(shuffleMode == 1){
						shuffleIndex = shuffleOrder.indexOf(currentIndex);

						if((shuffleIndex > -1) && ((shuffleIndex < (shuffleOrder.size()-1)))){

							shuffleIndex++;
							nextTrackIndex = (Integer)shuffleOrder.get(shuffleIndex);

						} else {
							nextTrackIndex = (Integer)shuffleOrder.get(0);
							if(repeatMode == 0){
								return;
							}
						}

					} else {
						nextTrackIndex = currentIndex+1;

						if(nextTrackIndex >= playlist.length){

							if(repeatMode == 0){
								return;
							}
							nextTrackIndex = 0;
						}
					}
					currentIndex = nextTrackIndex;
				}
			}
			currentTrack = playlist[currentIndex];

			// EVENT_NEXT is broadcast before preparation starts, and EVENT_STOP has already gone
			// out.
			sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_NEXT"));

			startPlayback();
		}
	}

	/**
	 * Mirror of playNext. It steps back in playlist or shuffle order; at the first track it wraps
	 * to the last one (length-1, or the last shuffle entry), unless repeat is 0, in which case
	 * playback stays stopped.
	 */
	public void playPrevious() {
		int prevTrackIndex;
		int shuffleIndex;

		stop();
		if((playlist != null) && ((playlist.length != 0) && (currentIndex <= playlist.length))){

			if(currentIndex == -1){
				currentIndex = 0;

			} else {

				if(playlist[currentIndex].isSameSong(currentTrack)){
					prevTrackIndex = currentIndex;

					if(repeatMode == 2){
						/* do nothing */
					} else if(shuffleMode == 1){
						shuffleIndex = shuffleOrder.indexOf(currentIndex);

						if(shuffleIndex > 0){

							prevTrackIndex = (Integer)shuffleOrder.get(shuffleIndex-1);

						} else {
							prevTrackIndex = (Integer)shuffleOrder.get(shuffleOrder.size()-1);

							if(repeatMode == 0){
								return;
							}
						}

					} else {
						prevTrackIndex = currentIndex - 1;

						if(prevTrackIndex < 0){
							prevTrackIndex = playlist.length - 1;

							if(repeatMode == 0){
								return;
							}
						}
					}
					currentIndex = prevTrackIndex;
				}
			}
			currentTrack = playlist[currentIndex];

			sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_PREV"));

			startPlayback();
		}
	}

	/**
	 * Only pauses from an active state. The 1002 it sets is what lets startPlayback resume in
	 * place instead of preparing the track again.
	 */
	public void pause(){
		if(mediaPlayer == null){
			return;
		}
		if(isActiveState()){
			Logger.verbose("PlayService", "PlayService: pause() ");
			playerState = PLAYER_PAUSED;

			mediaPlayer.pause();
			playbackState = 1002;
			sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_PAUSE"));
			updateNotification("com.telvefen.ddmusic.music.EVENT_PAUSE");
		}
	}

	/**
	 * If the player was released, it is rebuilt with state 1001, so a stop after a pause makes the
	 * next call restart the track from the beginning. A paused player (1002) is resumed with
	 * start(). Otherwise an active, 1003 or errored player is rebuilt before the data source is
	 * set.
	 */
	public void startPlayback() {
		if(mediaPlayer == null){
			initMediaPlayer();
			playbackState = 1001;
		}
		if(currentTrack != null){

			if(playbackState == 1002){
				mediaPlayer.start();
				playerState = PLAYER_STARTED;
				playbackState = 1000;

				sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_START"));
				updateNotification("com.telvefen.ddmusic.music.EVENT_START");
			} else {

				if(isActiveState() || (playbackState == 1003) 
										|| (playerState == PLAYER_ERROR)){

					stopInternal();
					initMediaPlayer();
					playbackState = 1001;
				}

				try {
					Logger.verbose("PlayService", "Play file: "+currentTrack.filePath);

					if((currentTrack.filePath.toLowerCase().startsWith("http://")) ||
						(currentTrack.filePath.toLowerCase().startsWith("ftp://"))){
		
						// A malformed URL throws MalformedURLException, which is an IOException,
						// so it ends in the error branch below.
						URL url = new URL(currentTrack.filePath);
						String dataSource = currentTrack.filePath;
					
						int listenPort = url.getPort();
						if(listenPort < 0){
							// Insert the default port when the URL has none
							dataSource = currentTrack.filePath.replaceFirst("(://[^/]+)/", "$1:" + url.getDefaultPort() + "/");

							Logger.verbose("PlayService", "Play file: "+dataSource);
						}
						mediaPlayer.setDataSource(dataSource);

					}else {
						mediaPlayer.setDataSource(currentTrack.filePath);
					}
					playerState = PLAYER_PREPARED;
					// prepareAsync returns before preparation completes, so both states are set
					// before the track is actually ready.
					mediaPlayer.prepareAsync();

					playbackState = 1000;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					playerState = PLAYER_ERROR;
					playbackState = 1001;
					sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_ERROR"));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					playerState = PLAYER_ERROR;
					playbackState = 1001;
					sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_ERROR"));
				} catch (IOException e) {
					e.printStackTrace();
					playerState = PLAYER_ERROR;
					playbackState = 1001;
					sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_ERROR"));
				}
			}
		}
	}

	/**
	 * Every client gets the same binder built in the constructor.
	 */
	@Override
	public IBinder onBind(Intent intent){
		return(binder);
	}

	@Override
	public void onCreate(){
		Logger.info("PlayService","play service created");
		super.onCreate();
		
		TelephonyManager telephoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// The call-state listener and the command receiver registered here are both removed in
		// onDestroy.
		telephoneManager.listen(phoneMonitor, PhoneStateListener.LISTEN_CALL_STATE);

		controlReceiver = new ControlReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvefen.ddmusic.music.cmd_next");
		filter.addAction("com.telvefen.ddmusic.music.cmd_previous");
		filter.addAction("com.telvefen.ddmusic.music.cmd_play");
		filter.addAction("com.telvefen.ddmusic.music.cmd_play_item");
		filter.addAction("com.telvefen.ddmusic.music.cmd_play_pause");
		filter.addAction("com.telvefen.ddmusic.music.cmd_pause");
		filter.addAction("com.telvefen.ddmusic.music.cmd_stop");

		// Other apps may send the commands, so since API 33 the receiver is registered as exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(controlReceiver, filter);
		}
	}
	
	/**
	 * Uses stopInternal, so destroying the service sends no EVENT_STOP broadcast; it also cancels
	 * any scheduled close.
	 */
	@Override
	public void onDestroy(){
		Logger.verbose("PlayService", "onDestory()");
		if(mediaPlayer != null){
			stopInternal();
		}
		clearNotification();
		if(closeTimer != null){
			closeTimer.cancel();
		}
		if(phoneMonitor != null){
			TelephonyManager telephoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			telephoneManager.listen(phoneMonitor, PhoneStateListener.LISTEN_NONE);
			phoneMonitor = null;
		}
		if(controlReceiver != null){
			unregisterReceiver(controlReceiver);
			controlReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}

	/**
	 * Same teardown as stopInternal, except it broadcasts EVENT_STOP. Afterwards mediaPlayer is
	 * null until startPlayback rebuilds it.
	 */
	public void stop() {
		if(mediaPlayer == null){
			return;
		}
		Logger.verbose("PlayService", "PlayService: stop() ");
		if(playerState > PLAYER_PREPARED){
			mediaPlayer.stop();
			playerState = PLAYER_STOPPED;
		}
		mediaPlayer.release();
		mediaPlayer = null;

		playbackState = 1001;

		buffering = false;

		sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_STOP"));

		clearNotification();
	}

	/**
	 * Gets the Notificator lazily, as updateNotification does, then cancels notification
	 * 900000001.
	 */
	public void clearNotification() {
		if(notificator == null) {
			notificator = Notificator.getInstance(this);
		}
		notificator.cancelNotification(900000001);
	}

	/**
	 * These static accessors give helper classes access to the private state; each setter returns
	 * the value it assigned.
	 */
	public static int setPlayerState(PlayService ps, int playerState) {
		ps.playerState = playerState;
		return playerState;
	}

	public static long readScheduledTime(PlayService ps) {
		return ps.scheduledTime;
	}

	public static SongInfo setCurrentTrack(PlayService ps, SongInfo currentTrack) {
		ps.currentTrack = currentTrack;
		return currentTrack;
	}

	public static boolean setBuffering(PlayService ps, boolean buffering) {
		ps.buffering = buffering;
		return buffering;
	}

	public static int setBufferPercent(PlayService ps, int bufferPercent) {
		ps.bufferPercent = bufferPercent;
		return bufferPercent;
	}

	/**
	 * Goes through stopInternal, so no EVENT_STOP broadcast is sent.
	 */
	public static void stopInternalFromStatic(PlayService ps) {
		ps.stopInternal();
	}

	public static int setPlaybackState(PlayService ps, int playbackState) {
		ps.playbackState = playbackState;
		return playbackState;
	}

	public static boolean isBuffering(PlayService ps) {
		return ps.buffering;
	}

	public static int setCurrentIndex(PlayService ps, int currentIndex) {
		ps.currentIndex = currentIndex;
		return currentIndex;
	}

	public static MediaPlayer getMediaPlayer(PlayService ps) {
		return ps.mediaPlayer;
	}

	public static SongInfo[] getPlaylistArray(PlayService ps) {
		return ps.playlist;
	}

	public static int getIndex(PlayService ps) {
		return ps.currentIndex;
	}

	public static SongInfo getCurrentTrackOf(PlayService ps) {
		return ps.currentTrack;
	}

	public static boolean isPlayingState(PlayService ps) {
		return ps.isActiveState();
	}

	public static boolean isBufferingState(PlayService ps) {
		return ps.isBufferingFlag();
	}

	public static int getBufferPercent(PlayService ps) {
		return ps.bufferPercent;
	}
}
