package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.HomePageActivity;
import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * Splash handler: 0 shows splash frame arg1, 1 shows the network-error dialog, 2 (start-up sync
 * done) hands over to the main screen.
 */
public class HomeHandler extends Handler {
	final HomePageActivity activity;

	public HomeHandler(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			int[] frames = HomePageActivity.getLoadingFrames(activity);
			HomePageActivity.getSplashImage(activity).setImageResource(frames[msg.arg1 % frames.length]);
			break;
		case 1:
			HomePageActivity.triggerNetworkError(activity);
			break;
		case 2:
			activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
			activity.finish();
			break;
		}
	}
}
