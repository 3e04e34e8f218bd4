/*
 * Handler for the search screen that switches its views between loading, error and keyword-result
 * states, using static accessors on MusicSearchListViewActivity. A batch of exactly ten results is
 * shown as keyword buttons. Anything else hides the result views and asks the activity to load
 * more.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

/**
 * Dispatches on msg.what. The activity's errorWhat signals an error and its tagsLoadedWhat
 * signals that results are ready. Any other value is ignored.
 */
public class SearchResultHandler extends Handler {
	final MusicSearchListViewActivity activity;

	public SearchResultHandler(MusicSearchListViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// This is tested before tagsLoadedWhat, so when both equal msg.what the error branch
		// wins.
		if (MusicSearchListViewActivity.getErrorWhat() == msg.what) {
			// The error text travels in the message bundle under "error_info"; a message without
			// it passes null to the toast.
			String errorInfo = msg.getData().getString("error_info");
			if (MusicSearchListViewActivity.getProgressLayout(activity) != null) {
				MusicSearchListViewActivity.getProgressLayout(activity).setVisibility(View.GONE);
			}
			MusicSearchListViewActivity.showErrorToastFrom(activity, errorInfo);
		} else if (MusicSearchListViewActivity.getTagsLoadedWhat(activity) == msg.what) {
			// Exactly 10 results, not at least 10, selects the display branch; e.g. 7 results or a
			// null list go to loadMoreKeywords instead.
			if (MusicSearchListViewActivity.getResultList(activity) != null && MusicSearchListViewActivity.getResultList(activity).size() == 10) {
				Logger.debug("hgk", "searchKeyWords != null and searchKeyWords.size = " + MusicSearchListViewActivity.getResultList(activity).size());
				activity.isActive = false;
				// Results are appended to the keyword list, so repeated batches accumulate.
				MusicSearchListViewActivity.getKeywordList(activity).addAll(MusicSearchListViewActivity.getResultList(activity));
				MusicSearchListViewActivity.setListVisibilityFrom(activity, "gone");
				MusicSearchListViewActivity.getProgressLayout(activity).setVisibility(View.GONE);
				MusicSearchListViewActivity.getAbsLayout(activity).setVisibility(View.VISIBLE);
				MusicSearchListViewActivity.getScrollView(activity).setVisibility(View.VISIBLE);
				activity.updateKeywordButtons(MusicSearchListViewActivity.getResultList(activity));
				MusicSearchListViewActivity.showSearchPanelFrom(activity);
			} else {
				// isActive becomes true while more keywords load and false once a full batch is
				// displayed.
				activity.isActive = true;
				MusicSearchListViewActivity.getAbsLayout(activity).setVisibility(View.GONE);
				MusicSearchListViewActivity.getScrollView(activity).setVisibility(View.GONE);
				MusicSearchListViewActivity.setListVisibilityFrom(activity, "gone");
				MusicSearchListViewActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
				activity.loadMoreKeywords();
				MusicSearchListViewActivity.getSearchEdit(activity).clearFocus();
			}
		}
	}
}
