/*
 * Loads search keywords in the background. doInBackground calls fetchKeywords with the request
 * URL, which sends it, parses the tag list into the activity's result list, stores it, and pads it
 * up to ten entries from the keyword list. onPostExecute then passes the list to showResults on
 * the UI thread, which reveals the keyword panel. A null list leaves the screen as it was.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

import java.util.List;

public class MusicSearchTask extends AsyncTask
{

    protected List fetchKeywords(String... args)
    {
        String url;
        String rspStr;
        // Only args[0], the request URL, is read.
        if(args == null)
            return null;
        try
        {
            url = args[0];
            rspStr = NetworkUtils.sendAndReceive(url);
            // A response whose transaction id is "error_ack" becomes an error text. That text goes
            // to the activity's main handler under "error_info", and no list is returned.
            if(JsonUtils.getTransId(rspStr).equals("error_ack"))
            {
                SerializableText serializableText = JsonUtils.parseError(rspStr);
                String errorMsg = DeviceInfo.getErrorMessage(activity, serializableText.value);
                Message msg = new Message();
                msg.what = MusicSearchListViewActivity.getErrorWhat();
                Bundle bundle = new Bundle();
                bundle.putString("error_info", errorMsg);
                msg.setData(bundle);
                activity.mainHandler.sendMessage(msg);
                return null;
            }
            List tagList = JsonUtils.parseTagList(rspStr);
            MusicSearchListViewActivity.setResultList(activity, tagList);
            StoreDatabase dbManager = new StoreDatabase(activity);
            dbManager.getWritableDb();
            // The tags are saved to the database under type "6" before any padding below.
            dbManager.saveSearchTags(MusicSearchListViewActivity.getResultList(activity), "6");
            dbManager.close();
            int i;
            // While the activity is active, the fetched tags are copied into the keyword list.
            // isActive is then cleared, so later fetches do not add them again.
            if(activity.isActive && MusicSearchListViewActivity.getResultList(activity) != null)
            {
                int keywordSize = MusicSearchListViewActivity.getResultList(activity).size();
                for(i = 0; i < keywordSize; i++)
                    MusicSearchListViewActivity.getKeywordList(activity).add(MusicSearchListViewActivity.getResultList(activity).get(i));

                activity.isActive = false;
            }
            // Fewer than ten tags are topped up from the head of the keyword list, so 7 tags take
            // keyword entries 0 to 2. If the keyword list is shorter than needed, get throws and
            // the catch below returns what was built.
            if(MusicSearchListViewActivity.getResultList(activity) != null && MusicSearchListViewActivity.getResultList(activity).size() < 10)
            {
                MusicSearchListViewActivity.setKeywordPage(activity, 1);
                int listCount = 10 - MusicSearchListViewActivity.getResultList(activity).size();
                for(i = 0; i < listCount; i++)
                    MusicSearchListViewActivity.getResultList(activity).add(MusicSearchListViewActivity.getKeywordList(activity).get(i));

            } else
            if(MusicSearchListViewActivity.getResultList(activity) == null || MusicSearchListViewActivity.getResultList(activity).size() == 0)
            {
                // This is reached only for a null result list, since an empty one already passed
                // the size test above. The keyword list then becomes the result.
                MusicSearchListViewActivity.setResultList(activity, MusicSearchListViewActivity.getKeywordList(activity));
                MusicSearchListViewActivity.setKeywordPage(activity, 1);
            }
            return MusicSearchListViewActivity.getResultList(activity);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // After a failure, a non-empty result list from the earlier steps is still returned.
            if(MusicSearchListViewActivity.getResultList(activity) != null && MusicSearchListViewActivity.getResultList(activity).size() > 0)
                return MusicSearchListViewActivity.getResultList(activity);
        }
        return null;
    }

    protected void showResults(List keywords)
    {
        if(keywords != null)
        {
            MusicSearchListViewActivity.setListVisibilityFrom(activity, "gone");
            MusicSearchListViewActivity.getProgressLayout(activity).setVisibility(View.GONE);
            MusicSearchListViewActivity.getAbsLayout(activity).setVisibility(View.VISIBLE);
            MusicSearchListViewActivity.getScrollView(activity).setVisibility(View.VISIBLE);
            activity.updateKeywordButtons(keywords);
            MusicSearchListViewActivity.showSearchPanelFrom(activity);
        }
    }

    protected Object doInBackground(Object params[])
    {
        return fetchKeywords((String[])params);
    }

    protected void onPostExecute(Object result)
    {
        showResults((List)result);
    }

    final MusicSearchListViewActivity activity;

    public MusicSearchTask(MusicSearchListViewActivity activity)
    {
        super();
        this.activity = activity;
    }
}
