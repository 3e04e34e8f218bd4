package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.customerview.HeaderMenu;

/**
 * Header menu entry with an icon and a label; onEnter and onLeave switch between the two icon and
 * color sets.
 */
public class MenuBarItem extends BaseMenuItem
{
    public int normalIcon;
    public int selectedIcon;
    public int textRes;
    private ImageView iconView;
    private TextView labelView;
    private View rootView;
    private int normalTextColor;
    private int selectedTextColor;

    public MenuBarItem(HeaderMenu headermenu, int selectedICin, int normalIConIn, int textRes, float ratio)
    {
        super(headermenu, ratio);
        // Both text colors start equal until setTextColors is called.
        selectedTextColor = -0x1000000;
        normalTextColor = -0x1000000;
        normalIcon = normalIConIn;
        selectedIcon = selectedICin;
        this.textRes = textRes;
        View menuItem = LayoutInflater.from(headermenu.getContext()).inflate(R.layout.menubar_item, null);
        iconView = (ImageView)menuItem.findViewById(R.id.itemIcon);
        labelView = (TextView)menuItem.findViewById(R.id.itemText);
        menuItem.setClickable(true);
        menuItem.setFocusable(true);
        menuItem.setOnFocusChangeListener(this);
        menuItem.setOnTouchListener(this);
        menuItem.setOnClickListener(this);
        // Starts with selectedIcon, the same look onLeave restores.
        iconView.setImageResource(selectedIcon);
        labelView.setText(textRes);
        rootView = menuItem;
    }

    @Override
    public void onLeave()
    {
        // onLeave applies selectedTextColor and selectedIcon; onEnter applies the normal pair.
        labelView.setTextColor(selectedTextColor);
        iconView.setImageResource(selectedIcon);
        if (menu.getTransparentColorRes() != android.R.color.transparent)
            rootView.setBackgroundResource(menu.getTransparentColorRes());
        else
            rootView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * The first argument is the selected color, the second the normal one.
     */
    public void setTextColors(int i, int j)
    {
        selectedTextColor = i;
        normalTextColor = j;
    }

    @Override
    public void onEnter()
    {
        labelView.setTextColor(normalTextColor);
        iconView.setImageResource(normalIcon);
        // If the menu background is transparent, onEnter leaves the current background unchanged.
        if (menu.getBackgroundResId() != android.R.color.transparent)
            rootView.setBackgroundResource(menu.getBackgroundResId());
    }

    @Override
    public View createView()
    {
        // A positive ratio shares the width by layout weight; otherwise the width is
        // getSpacerWidth dp in pixels. Both fill the height (-1).
        if (ratio > 0.0F)
            rootView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, ratio));
        else
            rootView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(menu.getSpacerWidth()), -1));
        return rootView;
    }

}
