package unnamed;

import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Runs a song search (music_req) in the background and hands the parsed song list, or the
 * server's error as a SerializableText code, to the holder's IJsonAdapter together with itself.
 */
public class DataLoadingTask extends AsyncTask {

	final JsonAdapterHolder holder;

	public DataLoadingTask(JsonAdapterHolder holder) {
		super();
		this.holder = holder;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String rsp = NetworkUtils.sendAndReceive(((String[]) params)[0]);
		// No reply means the network failed; an empty or unreadable list means nothing was found.
		if (rsp == null) {
			return new SerializableText("networkwrong");
		}
		if (JsonUtils.getTransId(rsp).equals("error_ack")) {
			return JsonUtils.parseError(rsp);
		}
		ArrayList list = JsonUtils.parseSongList(rsp, false);
		if (list == null || list.size() == 0) {
			return new SerializableText("fetch_no_data");
		}
		return list;
	}

	@Override
	protected void onPostExecute(Object result) {
		holder.jsonAdapter.onResult(this, (Serializable) result);
	}
}
