package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * mainHandler of MusicPlayerActivity: the loading tasks report a server error with the activity's
 * error what as what and the readable text under "error_info"; the keywords what means the
 * cached keywords have been read.
 */
public class MusicPlayerResultHandler extends Handler {
	final MusicPlayerActivity activity;

	public MusicPlayerResultHandler(MusicPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (MusicPlayerActivity.getErrorWhat() == msg.what) {
			String errorInfo = msg.getData().getString("error_info");
			if (MusicPlayerActivity.getProgressBar(activity) != null) {
				MusicPlayerActivity.getProgressBar(activity).setVisibility(View.GONE);
			}
			if (MusicPlayerActivity.getSearchBarLayout(activity) != null) {
				MusicPlayerActivity.getSearchBarLayout(activity).setVisibility(View.GONE);
			}
			Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
		} else if (MusicPlayerActivity.getKeywordsWhat(activity) == msg.what) {
			// MusicPlayerLoadThread read the cached keywords: exactly ten are shown, otherwise
			// the server's are loaded.
			if (MusicPlayerActivity.getSearchKeywords(activity) != null
					&& MusicPlayerActivity.getSearchKeywords(activity).size() == 10) {
				activity.active = false;
				MusicPlayerActivity.getSearchHistory(activity).addAll(MusicPlayerActivity.getSearchKeywords(activity));
				MusicPlayerActivity.setSearchVisibilityFor(activity, "gone");
				MusicPlayerActivity.getSearchBarLayout(activity).setVisibility(View.GONE);
				MusicPlayerActivity.getAbsLayout(activity).setVisibility(View.VISIBLE);
				MusicPlayerActivity.getAsbScroll(activity).setVisibility(View.VISIBLE);
				activity.updateKeywordButtons(MusicPlayerActivity.getSearchKeywords(activity));
				MusicPlayerActivity.showSearchAnimationsFor(activity);
			} else {
				activity.active = true;
				activity.loadMoreKeywords();
			}
		}
	}
}
