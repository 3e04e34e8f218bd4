/*
 * Background task that sends one request string to the server, parses the reply as a song list
 * and, back on the UI thread, shows it as search results. A server error is not shown here; its
 * text goes to the activity's main handler. The worker's result is a three-way Boolean: true for a
 * parsed list, null for a server error already reported, and false for any exception. Only true
 * leads to a display update.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

import java.util.ArrayList;

/**
 * 获取搜索到的歌曲列表
 */
public class FetchPlaylistTask extends AsyncTask {

    final MusicPlayerActivity activity;
    private ArrayList playlist;

    public FetchPlaylistTask(MusicPlayerActivity activity) {
        super();
        playlist = null;
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    protected Boolean fetchPlaylist(String... strings) {
        String transId = null;
        String rsp = null;
        try {
            Boolean flag = true;
            if (strings != null) {
                // Only the first argument is sent; with no arguments at all, the flag stays true
                // and the playlist stays null.
                rsp = NetworkUtils.sendAndReceive(strings[0]);
                transId = JsonUtils.getTransId(rsp);
                //错误
                if (transId.equals("error_ack")) {
                    SerializableText res = JsonUtils.parseError(rsp);
                    String errorInfo = DeviceInfo.getErrorMessage(activity, res.value);
                    Message message = new Message();
                    message.what = MusicPlayerActivity.getErrorWhat();
                    Bundle bundle = new Bundle();
                    // A blank error text is replaced by the fetch_no_data string, so the handler
                    // is not sent an empty message.
                    if ("".equals(errorInfo.trim())) {
                        errorInfo = activity.getString(R.string.fetch_no_data);
                    }
                    Logger.info("MusicPlayer", (new StringBuilder("error_info = ")).append(errorInfo).toString());
                    bundle.putString("error_info", errorInfo);
                    message.setData(bundle);
                    activity.mainHandler.sendMessage(message);
                    flag = null;
                } else {
                    playlist = JsonUtils.parseSongList(rsp, false);
                    flag = true;
                }
            }
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.valueOf(false);
        }
    }

    protected void onFetched(Boolean flag) {
        if (flag == null || !flag.booleanValue()) {
            return;
        }
        MusicPlayerActivity.showSearchResultsFor(activity, playlist);
        // The results are always shown, but they become the current list only while the search
        // view is on screen.
        if (MusicPlayerActivity.getSearchView(activity).getVisibility() == View.VISIBLE) {
            MusicPlayerActivity.setCurrentList(activity, MusicPlayerActivity.getSearchSongs(activity));
        }
    }

    protected Object doInBackground(Object... aobj) {
        return fetchPlaylist((String[]) aobj);
    }

    protected void onPostExecute(Object obj) {
        onFetched((Boolean) obj);
    }
}
