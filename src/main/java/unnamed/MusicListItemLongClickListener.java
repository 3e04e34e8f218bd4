/*
 * A long press on a playlist row asks DialogFactory for a dialog about that playlist, passing the
 * UI handler and the position, and shows it. Returning true consumes the press. The position
 * indexes the activity's playlist items directly.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * ###########个人播放列表的音乐bar栏长点击事件,显示对话框点击事件##############
 */
public class MusicListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MusicPlayerActivity activity;

	public MusicListItemLongClickListener (MusicPlayerActivity activity)
	{
		this.activity = activity;
	}

	public boolean onItemLongClick (AdapterView<?> parent, View view,
			int position, long id)
	{
		if (MusicPlayerActivity.getPlayListItems (activity) != null)
		{
			PlaylistInfo playlist = MusicPlayerActivity.getPlayListItems (activity)
					.get (position).music;
			Dialog dialog = DialogFactory.createPlaylistDialog (activity,
					MusicPlayerActivity.getUiHandler (activity), position,
					playlist);
			if (dialog != null)
			{
				dialog.show ();
				return true;
			}
		}
		// False only when no dialog opened, so the list view then treats the press as a click.
		return false;
	}

}
