package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;

import java.util.ArrayList;

/**
 * Adapter over IListItem entries. Each item creates and binds its own row view.
 */
public class MusicListAdapter extends GenericItemAdapter
{

    public MusicListAdapter(Context context, SongInfo musicInfo, int playMode, Handler handler, ArrayList items)
    {
        super(context, items);
        this.musicInfo = musicInfo;
        this.playMode = playMode;
        handler3 = handler;
        items3 = items;
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
        inflater3 = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    public int getCount()
    {
        return items3 != null ? items3.size() : 0;
    }

    public Object getItem(int position)
    {
        // Returns null instead of throwing when there is no list or the position is past the end.
        // getView has no such bound check.
        return items3 != null ? position < items3.size() ? items3.get(position) : null : null;
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View localView = convertView;
        if(items3 != null)
        {
            IListItem listItem = (IListItem)items3.get(position);
            // A null item returns convertView unchanged, which may be null.
            if(items3.get(position) != null)
            {
                if(localView == null)
                {
                    Logger.verbose("MusicListAdapter", "create view");
                    localView = listItem.createView(inflater3, null);
                } else
                if(localView.getId() == R.id.musicItemLayout)
                {
                    if(!(listItem instanceof MusicListCategoryItem))
                    {
                        Logger.verbose("MusicListAdapter", "create view");
                        localView = listItem.createView(inflater3, null);
                    }
                } else
                if(listItem instanceof MusicListCategoryItem)
                {
                    Logger.verbose("MusicListAdapter", "create view");
                    localView = listItem.createView(inflater3, null);
                }
                listItem.bindView(this, localView);
            }
        }
        return localView;
    }

    public SongInfo musicInfo;
    public int playMode;
    public Handler handler3;
    private LayoutInflater inflater3;
    private ArrayList items3;
}
