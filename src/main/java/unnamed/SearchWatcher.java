package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

/**
 * Watches the search field: any change arms the search icon, and the first change after a keyword
 * tap gives the history dropdown back its threshold of 1.
 */
public class SearchWatcher implements TextWatcher {

	final MusicSearchListViewActivity activity;

	public SearchWatcher(MusicSearchListViewActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		MusicSearchListViewActivity.setSearchMode(activity, true);
		if (MusicSearchListViewActivity.takeKeywordClicked(activity)) {
			MusicSearchListViewActivity.getSearchEdit(activity).setThreshold(1);
		}
	}
}
