/*
 * Receives the system's bind callbacks for the play service and stores the connected binder,
 * wrapped as an IPlayService, in MusicService.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvefen.ddmusic.player.MusicService;

/**
 * Hands the bound play service to MusicService, whose binding keeps PlayService alive.
 */
public class MusicServiceConnection implements ServiceConnection {

	final MusicService service;

	public MusicServiceConnection(MusicService service) {
		this.service = service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Logger.verbose("MusicService", "onServiceConnected()");
		MusicService.setPlayService(service, PlayServiceStub.asInterface(binder));
	}

	/**
	 * Nothing is cleared when the connection drops; MusicService keeps whatever interface it was
	 * given.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
