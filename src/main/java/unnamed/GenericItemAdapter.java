/*
 * Adapts a list whose items each implement IListItem, letting every item build and fill its own
 * row view. getView reuses a recycled view only when its tag fits the item's holder class;
 * otherwise it asks the item to create one. In both cases it hands the result to bindView together
 * with this adapter. Item ids are simply positions.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvefen.ddmusic.listitem.IListItem;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericItemAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList items;
    private HashMap cache;
    private LayoutInflater inflater;
    private Handler handler = null;

    public GenericItemAdapter(Context context, ArrayList items)
    {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cache = new HashMap();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int index)
    {
        return items.get(index);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        IListItem item;
        View result;

        // A null or empty list yields a null view instead of reaching get(position).
        if (items == null || items.size() <= 0)
        {
            Logger.verbose("GenericsItemAdapter", "");
            return null;
        }
        item = ((IListItem)items.get(position));
        // Reuse the recycled view only when its tag matches the item's view type
        if (convertView != null)
        {
            if (!item.getHolderClass().isInstance(convertView.getTag()))
            {
                result = item.createView(inflater, null);
            }
            else
            {
                result = convertView;
            }
        }
        else
        {
            result = item.createView(inflater, null);
        }
        // bindView runs for new and reused views alike, so it has to reset everything the previous
        // item may have set.
        item.bindView(this, result);
        return result;
    }

    @Override
    public boolean isEnabled(int index)
    {
        // Positions past the end count as enabled; within range, only SerializableListItem or
        // BaseSerializable items are enabled. With 3 items, index 5 gives true.
        return items.size() <= index ? true : items.get(index) instanceof SerializableListItem ? true : items.get(index) instanceof BaseSerializable;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

}
