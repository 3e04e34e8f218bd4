/*
 * Loading runs in doInBackground, which expects a request as the first string parameter and a
 * category id as the second. The result flag then drives showResult on the UI thread. True updates
 * and redisplays the list, and false skips the update but still reveals the list. Null, returned
 * after a server error has been posted to the activity's main handler, skips showResult entirely.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fetches a category's rows, appends them to the activity's search items, stores them, then shows
 * the sorted list.
 */
public class TopListLoadTask extends AsyncTask {

    /**
     * Written by loadTopList on the background thread and read by showResult afterwards; it stays
     * null when the server returned no body.
     */
    private ArrayList rows = null;
    final MusicPlayerActivity activity;
    /**
     * Stays -1 until a response with a body arrives.
     */
    int categoryId = -1;

    public TopListLoadTask(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reached through onPostExecute, so every view change here runs on the UI thread.
     */
    protected void showResult(Boolean loaded) {
        if (loaded != null) {
            if (loaded.booleanValue()) {
                // The fetched rows join the shown list here on the UI thread. Sorts the whole
                // accumulated list. A new adapter is set because CategoryListAdapter ignores data
                // set observers.
                if (this.rows != null) {
                    MusicPlayerActivity.getSearchItems(this.activity).addAll(this.rows);
                }
                Collections.sort(MusicPlayerActivity.getSearchItems(this.activity),new SortKeyComparator());
                MusicPlayerActivity.setCategoryAdapter(this.activity, new CategoryListAdapter(this.activity, MusicPlayerActivity.getSearchItems(this.activity), 0));
                MusicPlayerActivity.setCategoryItems(this.activity, MusicPlayerActivity.getSearchItems(this.activity));
                MusicPlayerActivity.getCategoryListView(this.activity).setAdapter(MusicPlayerActivity.getCategoryAdapter(this.activity));
                MusicPlayerActivity.setSearchPending(this.activity, false);
            }
            if (!MusicPlayerActivity.isDetailMode(this.activity)) {
                // Detail mode keeps the list hidden.
                MusicPlayerActivity.getCategoryListView(this.activity).setVisibility(View.VISIBLE);
                MusicPlayerActivity.getProgressBar(this.activity).setVisibility(View.GONE);
            }
        }
    }

    protected Boolean loadTopList(String... paramsString) {
        // A null parameter array skips the request and reports success, so showResult re-sorts and
        // re-sets the current list.
        if (paramsString != null) {
            try {
                String result = NetworkUtils.sendAndReceive(paramsString[0]);
                Logger.error("wwr", "MusicPlayerActivity doInBackground param = " + result);
                // A pending search proceeds even if the transaction id is error_ack; otherwise
                // only a reply that is not error_ack is parsed.
                if ((MusicPlayerActivity.isSearchPending(this.activity))
                        || (!JsonUtils.getTransId(result).equals("error_ack"))) {
                    if (result != null) {
                        // A non-numeric category id throws here, and the outer catch turns that
                        // into false.
                        categoryId = Integer.parseInt(paramsString[1]);
                        Logger.debug("lxs", "categoryId = " + categoryId);
                        rows = JsonUtils.parseCategoryList(result);
                        StoreDatabase store = new StoreDatabase(this.activity);
                        store.getWritableDb();

                        // Appends rather than replaces. The whole accumulated list is saved under
                        // this category id; the shown list takes the rows in showResult.
                        ArrayList items = new ArrayList(MusicPlayerActivity.getSearchItems(this.activity));
                        items.addAll(this.rows);
                        try {
                            store.saveCategoryInfo(items, "" + categoryId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            store.close();
                        }
                        Logger.info("*********doInBackground is end and return ", ": true");
                        return Boolean.valueOf(true);
                    } else {
                        return Boolean.valueOf(true);
                    }
                } else {
                    // Null is returned after the error is posted, so showResult does nothing and
                    // the list and progress bar stay as they are.
                    SerializableText errorCode = JsonUtils.parseError(result);
                    final String error = DeviceInfo.getErrorMessage(this.activity, errorCode.value);
                    Message message = new Message();
                    // The message carries getErrorWhat() as what and the error text under
                    // "error_info".
                    message.what = MusicPlayerActivity.getErrorWhat();
                    Bundle bundle = new Bundle();
                    bundle.putString("error_info", error);
                    message.setData(bundle);
                    this.activity.mainHandler.sendMessage(message);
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
    protected Object doInBackground(Object[] params) {
        return loadTopList((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because loadTopList returns only a Boolean or null.
        showResult((Boolean) result);
    }
}
