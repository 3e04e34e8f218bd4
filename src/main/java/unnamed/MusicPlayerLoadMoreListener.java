package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

import java.util.ArrayList;

public class MusicPlayerLoadMoreListener implements AbsListView.OnScrollListener {
	
	final MusicPlayerActivity activity;
	
	public MusicPlayerLoadMoreListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (MusicPlayerActivity.getSongAdapter(activity) == null)
			return;
		Logger.info("MusicPlayer isLoading is ", MusicPlayerActivity.getLoadingMore(activity) + "");
		int lastItem = firstVisibleItem + visibleItemCount;
		Logger.debug("MusicPlayer", "totalItemCount is" + totalItemCount + " , listAdapter.getCount() = " + MusicPlayerActivity.getSongAdapter(activity).getCount());
		Logger.info("MusicPlayer", "lastItem:" + lastItem);
        if (lastItem > (MusicPlayerActivity.getSongTotalPages(activity) - 1) * 11 + 1 
        	&& MusicPlayerActivity.getSongTotalPages(activity) > 1
        	&& MusicPlayerActivity.getSongListView(activity).getFooterViewsCount() > 0) {
        	TextView footerText = (TextView) (MusicPlayerActivity.getFooterView(activity).findViewById(R.id.foottext));
			footerText.setText(R.string.page_end);
			footerText.setTextColor(Color.GRAY);
			MusicPlayerActivity.getFooterProgress(activity).setVisibility(View.GONE);
        }
        
        if (lastItem == MusicPlayerActivity.getSongAdapter(activity).getCount() + 1
        	&& activity.songCounter < MusicPlayerActivity.getSongTotalPages(activity)
        	&& !MusicPlayerActivity.isSearchLoading(activity))
        {
        	MusicPlayerActivity.setSearchLoading(activity, true);
			StoreDatabase db = new StoreDatabase(activity);
			db.getWritableDb();
			ArrayList<OnlineMusicInfo> nextPageData = db.getSubMusicInfoPage("" + MusicPlayerActivity.getCurrentCategoryIdString(activity), activity.songCounter * 10 + 1, (activity.songCounter + 1) * 10);
			db.close();
			Logger.error("hgk",  "onScroll" + " and lastItem = " + lastItem + " , nextPageData = " + (nextPageData == null ? "null" : nextPageData.size()));
			if (nextPageData != null && nextPageData.size() > 0) {
			    Logger.info("hgk", "onScroll and it will exe setData !");
			    if (nextPageData.size() == 10)
			        activity.loadSongPage(Integer.parseInt(MusicPlayerActivity.getCurrentCategoryIdString(activity)), activity.songCounter, nextPageData);
			    else //LastPage
			    	activity.loadSongPage(Integer.parseInt(MusicPlayerActivity.getCurrentCategoryIdString(activity)), activity.songCounter, null);
			}
        }
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
