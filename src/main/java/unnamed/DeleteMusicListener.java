package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * OK of a song row's delete confirmation: deletes the downloaded file of that song.
 */
class DeleteMusicListener implements DialogInterface.OnClickListener {
	final MusicItemClickListener listener;
	final Context context;

	DeleteMusicListener(MusicItemClickListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		MarketMusicControl.deleteDownload(this.context, listener.item.musicInfo.musicId);
	}
}
