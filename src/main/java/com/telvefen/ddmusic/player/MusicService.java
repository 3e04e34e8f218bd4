/*
 * Service with no binder of its own. On creation it binds to PlayService with BIND_AUTO_CREATE,
 * which creates the playback service if needed and keeps it alive while the binding lasts. On
 * destruction it unbinds and drops both the connection and the stored IPlayService.
 */
package com.telvefen.ddmusic.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.Logger;
import unnamed.MusicServiceConnection;

public class MusicService extends Service
{
	private IPlayService playService;
	private MusicServiceConnection connection;

	/**
	 * Static entry through which other code stores the playback interface on this service; it
	 * returns the same value it assigns.
	 */
	public static IPlayService setPlayService(MusicService service, IPlayService playService) {
		service.playService = playService;
		return playService;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means no client can bind to this service; it exists only to hold the
		// PlayService binding.
		return null;
	}

	@Override
	public void onCreate()
	{
		Logger.verbose("MusicService", "Service onCreate()");
		super.onCreate();

		Intent intent = new Intent(this, PlayService.class);
		connection = new MusicServiceConnection(this);
		bindService(intent, connection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		Logger.verbose("MusicService", "Service onDestory()");
		super.onDestroy();
		
		// Unbinds whenever the binding was made, even before playService has been set.
		if (connection != null)
		{
			// playService is cleared together with the connection so that nothing keeps using an
			// interface whose binding is gone.
			unbindService(connection);
			playService = null;
			connection = null;
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		Logger.verbose("MusicService", "Service onStart()");
		super.onStart(intent, startId);
	}
}
