package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MusicPlayerLoginRunnable implements Runnable {
	
	final MusicPlayerActivity activity;
	
	public MusicPlayerLoginRunnable(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void run() {
		MusicPlayerActivity.setLoginUsername(activity, PrefsHelper.getStringPref(activity, "login_username"));
		MusicPlayerActivity.setPassword(activity, PrefsHelper.getStringPref(activity, "password"));
		if (DeviceInfo.isNetworkAvailable(activity)) {
			if (!"".equals(MusicPlayerActivity.getLoginUsername(activity))
	            && !MusicPlayerActivity.getPassword(activity).equals("-1")) {
				new Thread(MusicPlayerActivity.getRefreshRunnable(activity)).start();
			}
		}
	}

}
