/*
 * When the activity holds a song list, a tapped row sends message 2 to the UI handler, with the
 * row position as arg1, and switches the workspace to screen 0. The message is only queued, so the
 * screen switch happens before the handler processes it.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * ###########播放列表的音乐bar栏点击事件##############
 */
public class PlaylistItemClickListener implements AdapterView.OnItemClickListener
{
	final MusicPlayerActivity activity;

	public PlaylistItemClickListener (MusicPlayerActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick (AdapterView<?> parent, View view, int position,
			long id)
	{
		if (MusicPlayerActivity.getPlayListSongs (activity) != null)
		{
			Message m = MusicPlayerActivity.getUiHandler (activity)
					.obtainMessage (2, position, 0);
			MusicPlayerActivity.getUiHandler (activity).sendMessage (m);
			MusicPlayerActivity.getWorkspace (activity).setCurrentScreen (0);
		}
	}
}
