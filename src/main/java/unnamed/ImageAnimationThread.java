package unnamed;

import com.telvefen.ddmusic.HomePageActivity;

/**
 * Flips the splash frames through the splash handler until interrupted or the connection fails.
 */
public class ImageAnimationThread extends Thread {
	final HomePageActivity activity;

	public ImageAnimationThread(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (!isInterrupted() && !HomePageActivity.isConnectionFailed(activity)) {
			HomePageActivity.getFrameHandler(activity).obtainMessage(0,
					HomePageActivity.nextSplashFrame(activity), 0).sendToTarget();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
