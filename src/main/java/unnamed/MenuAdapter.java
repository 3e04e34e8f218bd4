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

    public MenuAdapter(HeaderMenuController headermenucontroller, Context context, MenuEntry amenuentry[]) {
        super();
        owner = headermenucontroller;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        items = amenuentry;
    }

    public void setItems(MenuEntry amenuentry[]) {
        items = amenuentry;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.length;
    }

    public Object getItem(int i) {
        return items == null ? null : items[i];
    }

    public long getItemId(int i) {
        return items == null ? 0L : items[i].id;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = null;
        if (items != null) {
            MenuEntry menuentry = items[i];
            view1 = inflater.inflate(R.layout.menu_item, null);
            ImageView imageview = (ImageView) view1.findViewById(R.id.menu_item_image);
            TextView textview = (TextView) view1.findViewById(R.id.menu_item_text);
            imageview.setImageResource(menuentry.iconRes);
            textview.setText(menuentry.text);
        }
        return view1;
    }
}
