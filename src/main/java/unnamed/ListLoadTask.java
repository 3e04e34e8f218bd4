/*
 * Background loader for a category list: doInBackground fetches the server reply for urls[0], and
 * onPostExecute acts on the outcome on the UI thread. On success it replaces the activity's shared
 * category results with the parsed items and saves them to StoreDatabase under the group id from
 * urls[1]. It then loads child categories for the list type in urls[2]. An error reply is passed
 * to the activity's mainHandler and yields null, which makes the post-execute step do nothing,
 * while any exception yields false.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

import java.util.ArrayList;

public class ListLoadTask extends AsyncTask {
    public ListLoadTask(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects at least four strings: URL, group id, list type and position. urls[2] and urls[3]
     * are read before the try, so a missing entry or a non-numeric position throws here instead of
     * returning false.
     */
    protected Boolean loadList(String[] urls) {
        listType = urls[2];
        position = Integer.parseInt(urls[3]);
        try {
            if (urls != null) {
                String results = NetworkUtils.sendAndReceive(urls[0]);
                // A trans id of "error_ack" marks a server error, and DeviceInfo turns the error
                // value into text for the user.
                if (JsonUtils.getTransId(results).equals("error_ack")) {
                    SerializableText text = JsonUtils.parseError(results);
                    String message = DeviceInfo.getErrorMessage(activity, text.value);
                    Message msg = new Message();
                    msg.what = MusicPlayerActivity.getErrorWhat();
                    Bundle bundle = new Bundle();
                    // A message that is blank after trimming is replaced by the fetch_no_data
                    // string, so the bundle never carries a blank error_info.
                    if ("".equals(message.trim())) {
                        message = activity.getString(R.string.fetch_no_data);
                    }
                    Logger.info(listType, "error_info = " + message);
                    bundle.putString("error_info", message);
                    msg.setData(bundle);
                    activity.mainHandler.sendMessage(msg);
                    // Returning null rather than false makes handleResult skip even the adapter
                    // refresh, so this message to mainHandler is the only reaction to the error.
                    return null;
                }
                groupId = Integer.parseInt(urls[1]);
                items = JsonUtils.parseCategoryList(results);

                StoreDatabase musicdb = new StoreDatabase(activity);
                // Clear followed by addAll refills the activity's existing list object in place,
                // so anything already holding that list sees the new items.
                MusicPlayerActivity.getCategoryResults(activity).clear();
                MusicPlayerActivity.getCategoryResults(activity).addAll(items);
                try {
                    // A failed save is only printed, and the load still counts as a success.
                    musicdb.saveCategoryInfo(MusicPlayerActivity.getCategoryResults(activity), groupId + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("*********doInBackground is end and return ", ": true");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected void handleResult(Boolean result) {
        // Runs on the UI thread. null does nothing. false skips the child load and leaves the
        // progress bar visible but still refreshes the adapter. true does both.
        if (result != null) {
            if (result) {
                Logger.info(listType, "************saveIsSucceed***********");
                // group_list always loads from position 0 and child_list uses the position from
                // urls[3]; any other type loads nothing but still hides the progress bar.
                if (listType.equals("group_list")) {
                    activity.loadChildCategories(groupId, listType, 0);
                } else if (listType.equals("child_list")) {
                    activity.loadChildCategories(groupId, listType, position);
                }
                MusicPlayerActivity.getProgressBar(activity).setVisibility(View.GONE);
            }
            if (MusicPlayerActivity.getExpandAdapter(activity) != null) {
                MusicPlayerActivity.getExpandAdapter(activity).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] urls) {
        return loadList((String[]) urls);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    final MusicPlayerActivity activity;
    private String listType;
    private int position;
    private ArrayList items = null;
    /**
     * Stays -1 until a reply passes the error check, because urls[1] is parsed only after it.
     */
    int groupId = -1;
}
