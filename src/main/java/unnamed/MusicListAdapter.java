/*
 * Adapts a list of IListItem objects to a ListView. Each item builds and binds its own row view,
 * and the adapter decides only whether a recycled view can be reused.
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

public class MusicListAdapter extends GenericItemAdapter
{

    public MusicListAdapter(Context context, SongInfo musicInfo, int playMode, Handler handler, ArrayList items)
    {
        super(context, items);
        this.musicInfo = musicInfo;
        this.playMode = playMode;
        this.handler = handler;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position)
    {
        // A position at or past the end gives null instead of throwing.
        return items != null ? position < items.size() ? items.get(position) : null : null;
    }

    public long getItemId(int position)
    {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view with id musicItemLayout is reused only for a MusicListCategoryItem, and
        // any other recycled view only for other items. In the remaining cases the item creates a
        // fresh view. A null item leaves convertView unbound and returns it as it is, which may be
        // null.
        View localView = convertView;
        if(items != null)
        {
            IListItem listItem = (IListItem)items.get(position);
            if(items.get(position) != null)
            {
                if(localView == null)
                {
                    Logger.verbose("MusicListAdapter", "create view");
                    localView = listItem.createView(inflater, null);
                } else
                if(localView.getId() == R.id.musicItemLayout)
                {
                    if(!(listItem instanceof MusicListCategoryItem))
                    {
                        Logger.verbose("MusicListAdapter", "create view");
                        localView = listItem.createView(inflater, null);
                    }
                } else
                if(listItem instanceof MusicListCategoryItem)
                {
                    Logger.verbose("MusicListAdapter", "create view");
                    localView = listItem.createView(inflater, null);
                }
                listItem.bindView(this, localView);
            }
        }
        return localView;
    }

    /**
     * bindView receives this adapter, so items can read these public fields.
     */
    public SongInfo musicInfo;
    public int playMode;
    public Handler handler;
    private LayoutInflater inflater;
    private ArrayList items;
}
