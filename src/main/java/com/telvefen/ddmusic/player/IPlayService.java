/*
 * Remote control contract for the playback service, covering transport commands, playlist
 * replacement, and queries for the current track, position, duration, buffering, repeat and
 * shuffle modes, and a scheduled close time. Because it extends IInterface, it is meant to be
 * handed out through a binder. Every method declares RemoteException because a call may cross into
 * another process, so each caller has to handle that failure. Index arguments and results refer to
 * positions in the SongInfo array passed to setPlaylist or updatePlaylist.
 */
package com.telvefen.ddmusic.player;

import android.os.IInterface;
import android.os.RemoteException;

import unnamed.SongInfo;

public interface IPlayService extends IInterface
{
	void playNext() throws RemoteException;

	void playPrevious() throws RemoteException;

	void playAt(int index) throws RemoteException;

	void scheduleClose(long time) throws RemoteException;

	void pause() throws RemoteException;

	void resume() throws RemoteException;

	void stop() throws RemoteException;

	void updatePlaylist(SongInfo files[]) throws RemoteException;

	void setPlaylist(SongInfo files[]) throws RemoteException;

	SongInfo[] getPlaylist() throws RemoteException;

	void playTrack(SongInfo song) throws RemoteException;

	void switchTrack(SongInfo song) throws RemoteException;

	SongInfo getCurrentTrack() throws RemoteException;

	SongInfo getTrackAt(int index) throws RemoteException; 

	SongInfo getNextTrack() throws RemoteException;

	boolean isBuffering() throws RemoteException; 

	int getBufferPercent() throws RemoteException;

	void seekToPosition(int pos) throws RemoteException;

	int getDuration() throws RemoteException;

	int getPosition() throws RemoteException;

	void setRepeatMode(int mode) throws RemoteException;

	void setShuffleMode(int mode) throws RemoteException;

	int getPlaybackState() throws RemoteException;

	int getRepeatMode() throws RemoteException;

	int getShuffleMode() throws RemoteException;

	int getCurrentIndex() throws RemoteException;

	int getPlaylistSize() throws RemoteException;

	long getScheduledTime() throws RemoteException;
}
