package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder2 {
	final MusicExpandableAdapter adapter;

	ViewHolder2(MusicExpandableAdapter musicadapter) {
		adapter = musicadapter;
	}

	TextView titleView;

	TextView artistView;

	LinearLayout rowLayout;

	ImageView coverView;

	ImageView stateView;

}
