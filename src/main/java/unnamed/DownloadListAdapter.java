/*
 * List adapter whose rows are IListItem objects. The count and the lookups read the shared items
 * list. getView either reuses the recycled view or asks the item to create a new one, then lets
 * the item bind itself with this adapter. Because the adapter itself is passed to bindView, the
 * public currentTrack, playbackState and handler fields are reachable from every binding item.
 */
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
	public SongInfo currentTrack;

	public int playbackState;

	public Handler handler;

	private LayoutInflater inflater;

	private ArrayList items;

	public DownloadListAdapter (Context context, SongInfo currentTrack, int playbackState, Handler handler, ArrayList items)
	{
		super (context, items);
		this.currentTrack = currentTrack;
		this.playbackState = playbackState;
		this.handler = handler;
		// items is the caller's list itself, so later changes to it show up in the count and the
		// rows.
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	public int indexOfItem (IListItem item)
	{
		// Gives -1 when there is no list, the same value List.indexOf gives for an item it does
		// not hold.
		return items == null ? -1 : items.indexOf (item);
	}

	public int getCount ()
	{
		return items == null ? 0 : items.size ();
	}

	public Object getItem (int position)
	{
		// A position at or past the end gives null instead of throwing; a negative position still
		// reaches get.
		return items == null ? null : position >= items.size ()? null : items.get (position);
	}

	public long getItemId (int position)
	{
		// Every row reports id 0.
		return 0;
	}

	public View getView (int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (items != null)
		{
			IListItem item = (IListItem) items.get (position);
			if (items.get (position) != null)
			{
				// A recycled view is kept only when its kind matches the row. A view with id
				// appMusicDownloadItem is kept for a DownloadListItem, and a view with any other
				// id is kept for other items. A mismatch, or no recycled view at all, makes a
				// fresh view.
				if (convertView == null)
				{
					Logger.verbose ("MusicDownloadListAdapter", "create view");
					view = item.createView (inflater, null);
				}
				else if (convertView.getId () == R.id.appMusicDownloadItem)
				{
					if (!(item instanceof DownloadListItem))
					{
						Logger.verbose ("MusicDownloadListAdapter", "create view");
						view = item.createView (inflater, null);
					}
				}
				else if (item instanceof DownloadListItem)
				{
					Logger.verbose ("MusicDownloadListAdapter", "create view");
					view = item.createView (inflater, null);
				}
				// Binding runs on both new and reused views, so a reused view is refilled with
				// this row's data.
				item.bindView (this, view);
			}
		}
		return view;
	}

}
