/*
 * List adapter that shows an array of menu entries as icon-and-text rows for a
 * HeaderMenuController. A null array acts as an empty menu: count 0, no item, id 0 and no view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.R;

/**
 * 菜单项的适配器类
 */
class MenuAdapter extends BaseAdapter {
    final HeaderMenuController owner;
    LayoutInflater inflater;
    MenuEntry items[];

    public MenuAdapter(HeaderMenuController controller, Context context, MenuEntry entries[]) {
        super();
        owner = controller;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        items = entries;
    }

    public void setItems(MenuEntry entries[]) {
        items = entries;
        // Replacing the array and then notifying makes the attached list redraw with the new
        // entries.
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.length;
    }

    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    public long getItemId(int position) {
        // The row id is the entry's own id field, not its position.
        return items == null ? 0L : items[position].id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        if (items != null) {
            MenuEntry entry = items[position];
            // A new row is inflated on every call and convertView is not reused.
            row = inflater.inflate(R.layout.menu_item, null);
            ImageView icon = (ImageView) row.findViewById(R.id.menu_item_image);
            TextView label = (TextView) row.findViewById(R.id.menu_item_text);
            icon.setImageResource(entry.iconRes);
            label.setText(entry.text);
        }
        return row;
    }
}
