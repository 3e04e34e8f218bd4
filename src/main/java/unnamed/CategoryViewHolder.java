/*
 * Holds one entry's two text views, two image views and layout, together with the
 * MusicExpandableAdapter it belongs to.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CategoryViewHolder {
	final MusicExpandableAdapter adapter;

	CategoryViewHolder(MusicExpandableAdapter musicadapter) {
		adapter = musicadapter;
	}

	/**
	 * The view fields start null until assigned outside the constructor.
	 */
	TextView titleView;

	TextView countView;

	LinearLayout rowLayout;

	ImageView iconView;

	ImageView flagView;

}
