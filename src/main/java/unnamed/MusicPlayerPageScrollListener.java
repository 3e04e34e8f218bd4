package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

import java.util.ArrayList;

public class MusicPlayerPageScrollListener implements AbsListView.OnScrollListener {

	final MusicPlayerActivity activity;

	public MusicPlayerPageScrollListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (MusicPlayerActivity.getSpecialAdapter(activity) == null)
			return;
		Logger.info("MusicPlayer isLoading is ", MusicPlayerActivity.getLoadingMore(activity) + "");
		int lastItem = firstVisibleItem + visibleItemCount;
		Logger.debug("MusicPlayer", "totalItemCount is" + totalItemCount);
        Logger.info("MusicPlayer", "lastItem:" + lastItem);
        if (lastItem > (MusicPlayerActivity.getSpecialTotalPages(activity) - 1) * 11 + 1
        	&& MusicPlayerActivity.getSpecialTotalPages(activity) > 1
        	&& MusicPlayerActivity.getSpecialListView(activity).getFooterViewsCount() > 0) {
        	TextView footerText = (TextView)MusicPlayerActivity.getFooterView(activity).findViewById(R.id.foottext);
			footerText.setText(R.string.page_end);
			footerText.setTextColor(Color.GRAY);
			MusicPlayerActivity.getFooterProgress(activity).setVisibility(View.GONE);
        }
        if (lastItem == MusicPlayerActivity.getSpecialAdapter(activity).getCount() + 1
        	&& activity.specialCounter < MusicPlayerActivity.getSpecialTotalPages(activity))
        {
			StoreDatabase db = new StoreDatabase(activity);
			db.getWritableDb();
			ArrayList<MusicItem> nextPageData = db.getSubCategoryInfoPage("" + MusicPlayerActivity.getCurrentCategoryIdString(activity), activity.specialCounter * 10 + 1, (activity.specialCounter + 1) * 10);
			db.close();
			Logger.error("hgk",  "onScroll" + " and lastItem = " + lastItem + " , nextPageData = " + (nextPageData == null ? "null" : nextPageData.size()));
			if (nextPageData != null && nextPageData.size() > 0) {
					Logger.info("hgk", "onScroll and it will exe setData !");
					activity.loadSpecialPage(Integer.parseInt(MusicPlayerActivity.getCurrentCategoryIdString(activity)), activity.specialCounter);
			}
        }
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
