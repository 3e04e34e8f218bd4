package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvefen.ddmusic.player.PlayService;

/**
 * Pauses playback while a call rings or is taken, and resumes it when the call ends if it was
 * playing before.
 */
public class CallStateListener extends PhoneStateListener {

	final PlayService service;
	boolean pausedByCall = false;

	public CallStateListener(PlayService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (PlayService.isPlayingState(service)) {
				Logger.verbose("PlayService", "call: pause");
				service.pause();
				pausedByCall = true;
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
			Logger.verbose("PlayService", "call ended: resume");
			pausedByCall = false;
			service.startPlayback();
		}
	}
}
