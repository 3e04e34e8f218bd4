package com.telvefen.ddmusic.customerview;

import android.view.View;

public interface HeaderMenu$OnItemClickListener {
	/**
	 * index is the position in the menu's item list. Separators and spacers are not counted.
	 */
	void onItemClick(View view, int index);
}
