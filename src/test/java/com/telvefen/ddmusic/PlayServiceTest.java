/*
 * Tests PlayService on its own, started through MusicPlayerActivityTest.startService with a
 * three-song playlist. It checks the command broadcasts, the repeat and shuffle rules at the end
 * of the list, song completion, the sleep-timer cancel, the pause during a call, MusicService's
 * binding and the binder proxy. play() selects an index and starts playback, and command() sends a
 * broadcast. Both then idle through MusicPlayerActivityTest.idle so the service's posted work and
 * the shadow player's callbacks run before the assertions. Playback states are plain integers and
 * are compared with the values the service reports after play, pause and stop.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.telvefen.ddmusic.player.IPlayService;
import com.telvefen.ddmusic.player.MusicService;
import com.telvefen.ddmusic.player.PlayService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MusicServiceConnection;
import unnamed.PlayServiceProxy;
import unnamed.PlayServiceStub;
import unnamed.SongInfo;

/**
 * PlayService on its own: the cmd_* broadcasts, the play-mode rules at the end of the list, the
 * sleep timer's cancel, the call pause, MusicService's binding and the binder's transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

	Application app;
	PlayService service;
	/**
	 * Index order matters: the repeat and shuffle tests reason about positions 0, 1 and 2.
	 */
	SongInfo[] songs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = MusicPlayerActivityTest.startService(app);
		songs = new SongInfo[] { MusicPlayerActivityTest.song(app, "One"), MusicPlayerActivityTest.song(app, "Two"),
				MusicPlayerActivityTest.song(app, "Three") };
		// The playlist must be set before any index-based call.
		service.setPlaylist(songs);
	}

	void play(int index) {
		service.playAt(index);
		// playAt only selects the index. startPlayback starts the song, and the 50 ms idle lets
		// the shadow player prepare and start.
		service.startPlayback();
		MusicPlayerActivityTest.idle(50);
	}

	int index() {
		return service.getCurrentIndex();
	}

	void command(String name) {
		// Actions share the music prefix and go to the whole application, as an outside sender's
		// would.
		app.sendBroadcast(new Intent("com.telvefen.ddmusic.music." + name));
		MusicPlayerActivityTest.idle(50);
	}

	// The media command broadcasts drive the service.
	@Test
	public void commandBroadcastsDriveTheService() {
		command("cmd_play");
		// cmd_play with nothing chosen yet leaves no current track.
		assertNull(service.getCurrentTrack());
		play(0);
		// From index 0, cmd_next moves to 1 and keeps playing; cmd_previous moves back to 0.
		command("cmd_next");
		assertEquals(1, index());
		assertEquals(1000, service.getPlaybackState());
		command("cmd_previous");
		assertEquals(0, index());
		command("cmd_pause");
		assertEquals(1002, service.getPlaybackState());
		command("cmd_play");
		assertEquals(1000, service.getPlaybackState());
		command("cmd_play_pause");
		assertEquals(1002, service.getPlaybackState());
		command("cmd_play_pause");
		assertEquals(1000, service.getPlaybackState());
		command("cmd_stop");
		assertEquals(1001, service.getPlaybackState());

		Bundle data = new Bundle();
		// cmd_play_item reads a Bundle from the DATA extra, with the song stored under the
		// data_play_item key, and plays it at once.
		data.putParcelable("com.telvefen.ddmusic.music.data_play_item", songs[2]);
		app.sendBroadcast(new Intent("com.telvefen.ddmusic.music.cmd_play_item").putExtra("DATA", data));
		MusicPlayerActivityTest.idle(50);
		assertEquals(songs[2].filePath, service.getCurrentTrack().filePath);
		assertEquals(1000, service.getPlaybackState());
	}

	// Repeat all (1) wraps to the first song; in order (0) stops at the end; repeat one (2) stays.
	@Test
	public void repeatModesAtTheEndOfTheList() {
		service.setRepeatMode(1);
		// Repeat all from the last index, 2, wraps to index 0 and keeps playing.
		play(2);
		service.playNext();
		assertEquals(0, index());
		assertEquals(1000, service.getPlaybackState());

		service.setRepeatMode(0);
		play(2);
		// In-order mode at index 2 keeps the index and stops.
		service.playNext();
		assertEquals(2, index());
		assertEquals(1001, service.getPlaybackState());

		service.setRepeatMode(2);
		play(1);
		// Repeat one keeps index 1 and plays it again.
		service.playNext();
		assertEquals(1, index());
		assertEquals(1000, service.getPlaybackState());
	}

	// A song that ends plays the next one (the player reports completion).
	@Test
	public void aFinishedSongPlaysTheNext() {
		service.setRepeatMode(1);
		play(0);
		// Idling past the track length lets the shadow player report completion. With repeat all,
		// index 0 advances to 1.
		MusicPlayerActivityTest.idle(MusicPlayerActivityTest.DURATION + 100);
		assertEquals(1, index());
		assertEquals(1000, service.getPlaybackState());
	}

	// Shuffle visits every song once and, with "repeat all", starts the round again; "in order"
	// stops after the last shuffled song.
	@Test
	public void shuffleOrderAtTheEndOfTheList() {
		service.setShuffleMode(1);
		service.setRepeatMode(1);
		play(0);
		Set<Integer> seen = new HashSet<Integer>();
		// Each index is recorded before moving on, so three distinct values mean each song came
		// once. After the third playNext, the index is back at 0, which was the starting song.
		for (int i = 0; i < 3; i++) {
			seen.add(index());
			service.playNext();
		}
		assertEquals(3, seen.size());
		assertEquals(0, index());
		assertEquals(1000, service.getPlaybackState());

		service.setRepeatMode(0);
		// In in-order mode, getNextTrack returns null once the shuffled round has no song left;
		// the loop advances until then.
		while (service.getNextTrack() != null) {
			service.playNext();
		}
		int last = index();
		// playNext at the end keeps the index and stops playback.
		service.playNext();
		assertEquals(last, index());
		assertEquals(1001, service.getPlaybackState());
	}

	// A cancelled sleep timer never fires (setting, cancelling and firing from the menu:
	// MusicPlayerActivityTest).
	@Test
	public void aCancelledSleepTimerNeverFires() throws Exception {
		play(1);
		// A 100 ms timer is set and then cancelled with -1. A real 400 ms sleep and an idle later,
		// the service is still playing.
		service.scheduleClose(100);
		service.scheduleClose(-1);
		Thread.sleep(400);
		MusicPlayerActivityTest.idle(0);
		assertEquals(1000, service.getPlaybackState());
	}

	// A ringing or taken call pauses playback; its end resumes it.
	@Test
	public void aPhoneCallPausesPlayback() {
		play(0);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager reports the new call state to registered listeners. Ringing
		// pauses playback and idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		MusicPlayerActivityTest.idle(0);
		assertEquals(1002, service.getPlaybackState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		MusicPlayerActivityTest.idle(50);
		assertEquals(1000, service.getPlaybackState());
	}

	// MusicService holds a binding to PlayService for as long as it runs.
	@Test
	public void musicServiceKeepsPlayServiceBound() {
		// setupService runs onCreate. After idling, the first bound connection is a
		// MusicServiceConnection, and MusicService's private playService holds the binder that
		// PlayService.onBind returns.
		MusicService music = Robolectric.setupService(MusicService.class);
		MusicPlayerActivityTest.idle(0);
		assertTrue(shadowOf(app).getBoundServiceConnections().get(0) instanceof MusicServiceConnection);
		IPlayService bound = ReflectionHelpers.getField(music, "playService");
		assertTrue(bound.asBinder() == service.onBind(null));
	}

	// Every transaction of the binder, sent through the proxy, reaches the service method it means.
	@Test
	public void proxyTransactionsReachTheService() throws Exception {
		// Wraps the service's binder in PlayServiceProxy, so the calls below go through the proxy
		// rather than straight to the service object.
		IPlayService remote = new PlayServiceProxy(service.onBind(null));
		// asInterface on the service's own binder returns that same object, not a proxy.
		assertTrue(PlayServiceStub.asInterface(service.onBind(null)) == service.onBind(null));

		// updatePlaylist replaces the two-song list with all three. Reads compare filePath rather
		// than object identity.
		remote.setPlaylist(new SongInfo[] { songs[1], songs[2] });
		assertEquals(2, service.getPlaylistSize());
		remote.updatePlaylist(songs);
		assertEquals(3, remote.getPlaylistSize());
		assertEquals(songs[2].filePath, remote.getPlaylist()[2].filePath);
		assertEquals(songs[1].filePath, remote.getTrackAt(1).filePath);

		remote.playTrack(songs[1]);
		MusicPlayerActivityTest.idle(50);
		assertEquals(songs[1].filePath, remote.getCurrentTrack().filePath);
		assertEquals(1000, remote.getPlaybackState());
		assertEquals(MusicPlayerActivityTest.DURATION, remote.getDuration());
		// Seeking to 5000 ms shows up in getPosition after an idle.
		remote.seekToPosition(5000);
		MusicPlayerActivityTest.idle(0);
		assertEquals(5000, remote.getPosition());
		remote.pause();
		assertEquals(1002, service.getPlaybackState());
		remote.resume();
		assertEquals(1000, service.getPlaybackState());

		remote.playAt(0);
		assertEquals(0, remote.getCurrentIndex());
		remote.setRepeatMode(2);
		remote.setShuffleMode(1);
		assertEquals(2, remote.getRepeatMode());
		assertEquals(1, remote.getShuffleMode());
		// With repeat one, the next track is the current song 0, even though shuffle is on.
		assertEquals(songs[0].filePath, remote.getNextTrack().filePath);
		remote.setRepeatMode(1);
		remote.setShuffleMode(0);
		remote.playNext();
		assertEquals(1, remote.getCurrentIndex());
		remote.playPrevious();
		assertEquals(0, remote.getCurrentIndex());

		// getScheduledTime returns the value that was set, and -1 after a cancel.
		remote.scheduleClose(60000);
		assertEquals(60000, remote.getScheduledTime());
		remote.scheduleClose(-1);
		assertEquals(-1, remote.getScheduledTime());

		// Static setters put the buffering fields straight onto the service, so the proxy's
		// buffering reads can be checked.
		PlayService.setBuffering(service, true);
		PlayService.setBufferPercent(service, 42);
		assertTrue(remote.isBuffering());
		assertEquals(42, remote.getBufferPercent());

		// switchTrack makes songs[2] current without playing it; the state matches the one after a
		// stop.
		remote.switchTrack(songs[2]);
		assertEquals(songs[2].filePath, service.getCurrentTrack().filePath);
		assertEquals(1001, service.getPlaybackState());
		remote.stop();
		assertFalse(service.getPlaybackState() == 1000);
	}
}
