package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Redraws one download row when its downloads row changes: what 0, obj the Context (sent by
 * SourceChangeObserver).
 */
public class DownloadItemHandler extends Handler {
	final DownloadListItem item;

	public DownloadItemHandler(DownloadListItem item) {
		this.item = item;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			DownloadListItem.updateStatusView(item, (Context) msg.obj, item.status);
		}
	}
}
