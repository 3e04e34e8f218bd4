/*
 * Lays out a horizontal bar from items, separators and spacers, appended as views in the order the
 * add methods are called. Only items go into the items list, so an item's index counts items alone
 * and skips separators and spacers. Selection is held as one index: setSelectedPosition moves it,
 * running onLeave on the old item and onEnter on the new one, and performItemClick selects an item
 * before passing it to the click listener. Colors and separator settings come from layout
 * attributes, which only the two-argument constructor reads.
 */
package com.telvefen.ddmusic.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.AttrIds;
import unnamed.BaseMenuItem;
import unnamed.HeaderMenuItem;
import unnamed.Logger;
import unnamed.MenuBarItem;

/*
 * |______________________________________________|
 * 			item, separator, item, separator, item		
 * 
 */
public class HeaderMenu extends LinearLayout {
	/**
	 * Without attributes separatorWidth stays 0, so no separators are ever added, and both text
	 * colors stay 0.
	 */
	public HeaderMenu(Context context) {
		super(context);
		initItems();
	}

	public HeaderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);

		initItems();
	}

	/**
	 * Reads indexes 1 and 2 as the text colors, 5 as the background, 3 as the separator icon and 4
	 * as the separator width, which is truncated to whole pixels. A width of 0 turns separators
	 * off.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.headerMenuAttrs);

		textColor = a.getColor(1, Color.BLACK);
		selectedTextColor = a.getColor(2, Color.BLACK);
		backgroundResId = a.getResourceId(5, 0);
		separatorIconResId = a.getResourceId(3, 0);
		separatorWidth = (int) a.getDimension(4, 0);

		barColor = -16510182;

		a.recycle();
	}

	private void initItems() {
		this.items = new ArrayList<HeaderMenuItem>();
	}

	private void addSeparator() {
		ImageView separator = new ImageView(getContext());
		separator.setImageResource(separatorIconResId);
		separator.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams params = new LinearLayout.LayoutParams(separatorWidth,
				LinearLayout.LayoutParams.FILL_PARENT);
		separator.setLayoutParams(params);
		addView(separator);
	}

	public int getSpacerWidth() {
		return spacerWidth;
	}

	/**
	 * A positive weight makes the spacer take that share of the leftover width. Zero or less gives
	 * it a fixed spacerWidth, so setSpacerWidth must run first; for example, 80 gives an 80-pixel
	 * gap.
	 */
	public void addSpacer(float spacerWeight) {
		if (separatorWidth > 0 && items.size() > 0) {
			addSeparator();
		}

		TextView spacer = new TextView(getContext());
		if (spacerWeight > 0) {
			spacer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, spacerWeight));
		} else {
			spacer.setLayoutParams(new LinearLayout.LayoutParams(
					getSpacerWidth(), LinearLayout.LayoutParams.FILL_PARENT,
					0));
		}
		spacer.setFocusable(false);
		addView(spacer);
	}

	public void setSelectedPosition(int value) {
		Logger.verbose("ToolbarView", "set Position(): value " + value);

		// Out-of-range values are ignored and leave the selection as it was. A selectedIndex of -1
		// means nothing has been selected yet, so there is no old item to leave.
		if (value >= 0 && value < items.size()) {
			if (selectedIndex > -1) {
				HeaderMenuItem oldItem = items.get(selectedIndex);
				if (oldItem instanceof BaseMenuItem) {
					BaseMenuItem item = (BaseMenuItem) oldItem;
					View itemView = item.createView();
					itemView.setSelected(false);
					itemView.clearFocus();
					item.onLeave();
				}
			}

			selectedIndex = value;

			HeaderMenuItem newItem = items.get(selectedIndex);
			if (newItem instanceof HeaderMenuItem) {
				BaseMenuItem item = (BaseMenuItem) newItem;
				View itemView = item.createView();
				itemView.setSelected(true);
				item.onEnter();
			}
		}
	}

	public void addItem(HeaderMenuItem item) {
		addItemWeighted(item, 1.0f); // weight = 1.0
	}

	/**
	 * A separator goes in front of every item except the first. The list add comes before addView,
	 * so list order matches view order.
	 */
	public void addItemWeighted(HeaderMenuItem item, float weight) {
		if (separatorWidth > 0 && items.size() > 0) {
			addSeparator();
		}

		if (item instanceof MenuBarItem) {
			((MenuBarItem) item).setTextColors(textColor, selectedTextColor);
		}

		items.add(item);
		addView(item.createView());
	}

	public void setOnItemClickListener(HeaderMenu.OnItemClickListener onItemClickListener) {
		itemClickListener = onItemClickListener;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int indexOfItem(HeaderMenuItem item) {
		return items.indexOf(item);
	}

	public void setSpacerWidth(int spacerWidth) {
		this.spacerWidth = spacerWidth;
	}

	private int textColor;
	private int selectedTextColor;

	private int backgroundResId;
	private int separatorIconResId;
	private int separatorWidth = 0;
	private int spacerWidth = 0;

	private int barColor;
	private ArrayList<HeaderMenuItem> items;

	private int selectedIndex = -1;

	private HeaderMenu.OnItemClickListener itemClickListener;

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public void performItemClick(HeaderMenuItem item) {
		Logger.verbose("ToolbarView", "performItemClick()");
		int index = items.indexOf(item);
		// Items not in this bar are ignored. The selection changes before the listener runs, so
		// getSelectedIndex inside onItemClick already returns the clicked index.
		if (index != -1) {
			setSelectedPosition(index);
			if (itemClickListener != null)
				itemClickListener.onItemClick(item.createView(), index);

			invalidate();
		}
	}

	public int getTransparentColorRes() {
		return android.R.color.transparent;
	}

	public static interface OnItemClickListener {
		void onItemClick(View view, int index);
	}
}
