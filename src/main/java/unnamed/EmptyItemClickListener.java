/*
 * Item-click listener that ignores every click; it stores the activity it was built with but never
 * reads it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class EmptyItemClickListener implements AdapterView.OnItemClickListener
{
	final MusicPlayerActivity activity;

	public EmptyItemClickListener (MusicPlayerActivity activity)
	{
		this.activity = activity;
	}

	public void onItemClick (AdapterView<?> parent, View view, int position,
			long id)
	{
	}

}
