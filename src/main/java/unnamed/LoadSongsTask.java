package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.telvefen.ddmusic.MusicPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fetches a category's songs, appends them to the activity's search items, stores them, then shows
 * the sorted list.
 */
public class LoadSongsTask extends AsyncTask {

    private ArrayList songs = null;
    final MusicPlayerActivity activity;
    /**
     * Stays -1 until a response has been parsed.
     */
    int categoryId = -1;

    public LoadSongsTask(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * null, after an error reply, changes nothing. false, after an exception, skips the rebuild
     * but still swaps the progress bar for the list.
     */
    protected void showResult(Boolean boolean1) {
        if (boolean1 != null) {
            if (boolean1.booleanValue()) {
                // The fetched rows join the shown list here on the UI thread. Sorts the whole
                // accumulated list. A new adapter is set because CategoryListAdapter ignores data
                // set observers.
                if (this.songs != null) {
                    MusicPlayerActivity.getSearchItems(this.activity).addAll(this.songs);
                }
                SongKeyComparator cmp = new SongKeyComparator();
                Collections.sort(MusicPlayerActivity.getSearchItems(this.activity),cmp);
                MusicPlayerActivity.setCategoryAdapter(this.activity, new CategoryListAdapter(this.activity, MusicPlayerActivity.getSearchItems(this.activity), 0));
                MusicPlayerActivity.setCategoryItems(this.activity, MusicPlayerActivity.getSearchItems(this.activity));
                MusicPlayerActivity.getCategoryListView(this.activity).setAdapter(MusicPlayerActivity.getCategoryAdapter(this.activity));
                MusicPlayerActivity.setSearchPending(this.activity, false);
            }
            if (!MusicPlayerActivity.isDetailMode(this.activity)) {
                // 0 is View.VISIBLE and 8 is View.GONE. Detail mode keeps the list hidden.
                MusicPlayerActivity.getCategoryListView(this.activity).setVisibility(0);
                MusicPlayerActivity.getProgressBar(this.activity).setVisibility(8);
            }
        }
    }

    /**
     * paramsString[0] is sent through NetworkUtils, and paramsString[1] must parse as an int
     * category id. With no params this returns true.
     */
    protected Boolean loadSongs(String... paramsString) {
        if (paramsString != null) {
            try {
                String result = NetworkUtils.sendAndReceive(paramsString[0]);
                Logger.error("wwr", "MusicPlayerActivity doInBackground param = " + result);
                // Goes on when a search is pending or the reply is not "error_ack". Otherwise an
                // error message goes to the main handler.
                if ((MusicPlayerActivity.isSearchPending(this.activity))
                        || (!JsonUtils.getTransId(result).equals("error_ack"))) {
                    if (result != null) {
                        categoryId = Integer.parseInt(paramsString[1]);
                        Logger.debug("lxs", "categoryId = " + categoryId);
                        songs = JsonUtils.parseCategoryList(result);
                        StoreDatabase store = new StoreDatabase(this.activity);
                        store.getWritableDb();

                        // Appends rather than replaces. The whole accumulated list is saved under
                        // this category id; the shown list takes the rows in showResult.
                        ArrayList items = new ArrayList(MusicPlayerActivity.getSearchItems(this.activity));
                        items.addAll(this.songs);
                        try {
                            store.saveCategoryInfo(items, "" + categoryId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closed even if saving fails. A failed save still returns true.
                            store.close();
                        }
                        Logger.info("*********doInBackground is end and return ", ": true");
                        return Boolean.valueOf(true);
                    } else {
                        return Boolean.valueOf(true);
                    }
                } else {
                    SerializableText localObject = JsonUtils.parseError(result);
                    final String error = DeviceInfo.getErrorMessage(this.activity, ((SerializableText) localObject).value);
                    Message massage = new Message();
                    // The message carries getErrorWhat() as what and the error text under
                    // "error_info".
                    massage.what = MusicPlayerActivity.getErrorWhat();
                    Bundle bundle = new Bundle();
                    bundle.putString("error_info", error);
                    massage.setData(bundle);
                    this.activity.mainHandler.sendMessage(massage);
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Boolean.valueOf(false);
            }
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] arg1) {
        return loadSongs((String[]) arg1);
    }

    @Override
    protected void onPostExecute(Object arg1) {
        showResult((Boolean) arg1);
    }
}
