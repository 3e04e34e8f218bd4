package unnamed;

import android.widget.AbsListView;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MusicPlayerEndScrollListener implements AbsListView.OnScrollListener {
	
	final MusicPlayerActivity activity;
	
	public MusicPlayerEndScrollListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.debug("hgk onScroll ", "onScroll ");
        if (MusicPlayerActivity.getSearchAdapter(activity) != null
            && firstVisibleItem + visibleItemCount == totalItemCount
            && MusicPlayerActivity.getSongPage(activity) < MusicPlayerActivity.getSongTotalPages(activity)
            && !MusicPlayerActivity.getLoadingMore(activity)) {
          String keyword = MusicPlayerActivity.getSearchEdit(activity).getText().toString().trim();
          if (!"".equals(keyword)) {
            MusicPlayerActivity.nextSongPage(activity);
            MusicPlayerActivity.setLoadingMore(activity, true);
            activity.searchByKeyword("6", keyword, MusicPlayerActivity.getSongPage(activity));
          }
        }
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
