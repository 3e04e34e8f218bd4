/*
 * A tap on a playlist row opens that playlist's songs, or switches to tab 4 when the playlist id
 * is negative. Nothing happens when the activity has no playlist items. The position indexes that
 * list directly, so the list order and the row order must match.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * ###########个人播放列表的音乐bar栏点击事件##############
 */
public class MusicListItemClickListener implements AdapterView.OnItemClickListener
{
	final MusicPlayerActivity activity;

	public MusicListItemClickListener (MusicPlayerActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick (AdapterView<?> parent, View view, int position,
			long id)
	{
		if (MusicPlayerActivity.getPlayListItems (activity) != null)
		{
			PlaylistInfo minfo = MusicPlayerActivity.getPlayListItems (activity)
					.get (position).music;
			if (minfo.id < 0)
			{
				MusicPlayerActivity.setCurrentTab (activity, 4);
			}
			else
			{
				MusicPlayerActivity.openPlayListSongs (activity, minfo);
			}
		}
	}
}
