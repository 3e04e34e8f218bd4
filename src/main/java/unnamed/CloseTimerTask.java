package unnamed;

import android.content.Intent;

import com.telvefen.ddmusic.player.PlayService;

import java.util.TimerTask;

public class CloseTimerTask extends TimerTask {
	
	final PlayService service;
	
	public CloseTimerTask(PlayService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (PlayService.readScheduledTime(service) != -1) {
			Logger.verbose("PlayService", "CloseTime");
			service.stop();
			// Clears the fired timer, so the next close-time menu offers a new one.
			service.scheduleClose(-1L);
			Intent intent2 = new Intent("com.telvefen.ddmusic.music.EVENT_DESTROYED");
			service.sendBroadcast(intent2);
		}
	}
	
}
