package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;

import java.util.ArrayList;

public class DownloadListAdapter extends GenericItemAdapter
{
	public SongInfo playlist;

	public int playlistType;

	public Handler handler;

	private LayoutInflater inflater2;

	private ArrayList items2;

	public DownloadListAdapter (Context context, SongInfo playlist, int playlistType, Handler handler, ArrayList items)
	{
		super (context, items);
		this.playlist = playlist;
		this.playlistType = playlistType;
		this.handler = handler;
		// items2 is the caller's list itself, so later changes to it show up in the count and the
		// rows.
		this.items2 = items;
		this.inflater2 = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	public int indexOfItem (IListItem item)
	{
		return items2 == null ? -1 : items2.indexOf (item);
	}

	public int getCount ()
	{
		return items2 == null ? 0 : items2.size ();
	}

	public Object getItem (int position)
	{
		// Positions past the end give null instead of throwing. Negative positions still reach
		// get.
		return items2 == null ? null : position >= items2.size ()? null : items2.get (position);
	}

	public long getItemId (int position)
	{
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	public View getView (int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (items2 != null)
		{
			IListItem item = (IListItem) items2.get (position);
			// A null entry is not bound, and the convertView passed in is returned unchanged,
			// possibly null.
			if (items2.get (position) != null)
			{
				// A recycled view is kept only when its kind matches the item. A view with id
				// appMusicDownloadItem is reused only for DownloadListItem rows. Any other view is
				// reused only for other rows.
				if (convertView == null)
				{
					Logger.verbose ("MusicDownloadListAdapter", "create view");
					view = item.createView (inflater2, null);
				}
				else if (convertView.getId () == R.id.appMusicDownloadItem)
				{
					if (!(item instanceof DownloadListItem))
					{
						Logger.verbose ("MusicDownloadListAdapter", "create view");
						view = item.createView (inflater2, null);
					}
				}
				else if (item instanceof DownloadListItem)
				{
					Logger.verbose ("MusicDownloadListAdapter", "create view");
					view = item.createView (inflater2, null);
				}
				item.bindView (this, view);
			}
		}
		return view;
	}

}
