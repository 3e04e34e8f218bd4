/*
 * One icon-and-label entry of a HeaderMenu, inflated once from menubar_item in the constructor and
 * kept as rootView. The item registers itself as the focus, touch and click listener on that view.
 * onEnter and onLeave swap between the selected and unselected icon, text color and background.
 * createView only sizes the view and returns it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.customerview.HeaderMenu;

public class MenuBarItem extends BaseMenuItem
{
    /**
     * Drawable resource ids for the two states; textRes is a string resource.
     */
    public int selectedIcon;
    public int unselectedIcon;
    public int textRes;
    private ImageView iconView;
    private TextView labelView;
    private View rootView;
    private int selectedTextColor;
    private int textColor;

    public MenuBarItem(HeaderMenu headermenu, int unselectedIcon, int selectedIcon, int textRes, float ratio)
    {
        super(headermenu, ratio);
        // Both colors start black, so until setTextColors is called only the icon and background
        // change on selection.
        textColor = android.graphics.Color.BLACK;
        selectedTextColor = android.graphics.Color.BLACK;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.textRes = textRes;
        // Inflated without a parent; createView supplies the LinearLayout params later.
        View menuItem = LayoutInflater.from(headermenu.getContext()).inflate(R.layout.menubar_item, null);
        iconView = (ImageView)menuItem.findViewById(R.id.itemIcon);
        labelView = (TextView)menuItem.findViewById(R.id.itemText);
        menuItem.setClickable(true);
        menuItem.setFocusable(true);
        menuItem.setOnFocusChangeListener(this);
        menuItem.setOnTouchListener(this);
        menuItem.setOnClickListener(this);
        // Starts with unselectedIcon, the same look onLeave restores.
        iconView.setImageResource(unselectedIcon);
        labelView.setText(textRes);
        rootView = menuItem;
    }

    @Override
    public void onLeave()
    {
        // onLeave applies textColor and unselectedIcon; onEnter applies the selected pair.
        labelView.setTextColor(textColor);
        iconView.setImageResource(unselectedIcon);
        // Both branches end with the background set to whatever getTransparentColorRes returns.
        if (menu.getTransparentColorRes() != android.R.color.transparent)
            rootView.setBackgroundResource(menu.getTransparentColorRes());
        else
            rootView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * The first argument is the color when not selected, the second the selected one.
     */
    public void setTextColors(int textColor, int selectedTextColor)
    {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    @Override
    public void onEnter()
    {
        labelView.setTextColor(selectedTextColor);
        iconView.setImageResource(selectedIcon);
        // A transparent menu background leaves the background set by onLeave in place.
        if (menu.getBackgroundResId() != android.R.color.transparent)
            rootView.setBackgroundResource(menu.getBackgroundResId());
    }

    @Override
    public View createView()
    {
        // A positive ratio shares the width by layout weight; otherwise the width is
        // getSpacerWidth dp in pixels. Both fill the height (MATCH_PARENT).
        if (ratio > 0.0F)
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, ratio));
        else
            rootView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(menu.getSpacerWidth()), LinearLayout.LayoutParams.MATCH_PARENT));
        // Each call returns the same view, so it can be attached to only one parent at a time.
        return rootView;
    }

}
