package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * mainHandler of MusicPlayerActivity: the loading tasks report a server error with the activity's
 * last count as what and the readable text under "error_info".
 */
public class MusicPlayerResultHandler extends Handler {
	final MusicPlayerActivity activity;

	public MusicPlayerResultHandler(MusicPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (MusicPlayerActivity.getLastCount() == msg.what) {
			String errorInfo = msg.getData().getString("error_info");
			if (MusicPlayerActivity.getProgressBar(activity) != null) {
				MusicPlayerActivity.getProgressBar(activity).setVisibility(View.GONE);
			}
			Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
