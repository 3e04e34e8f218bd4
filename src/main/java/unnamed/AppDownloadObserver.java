/*
 * Content observer that, on every change notification, sends an empty message with what 1 to the
 * handler that AppDownloadActivity.getHandler returns for its activity.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.telvefen.ddmusic.AppDownloadActivity;

public class AppDownloadObserver extends ContentObserver {
	final AppDownloadActivity activity;

	public AppDownloadObserver(AppDownloadActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AppDownloadActivity.getHandler(activity).sendEmptyMessage(1);
	}
}
