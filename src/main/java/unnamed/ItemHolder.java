package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the child views of one MusicListCategoryItem row. The names differ from the layout ids:
 * see MusicListCategoryItem.createView for the pairing.
 */
class ItemHolder
{
	final MusicListCategoryItem listItem;
	TextView nameView;
	TextView artistView;
	TextView timeView;

	ImageView favoriteView;
	ImageView coverView;
	ImageView playIconView;
	ImageView moreView;
	ImageView downloadView;
	ImageView deleteView;

	ProgressBar progressBar;

	ItemHolder (final MusicListCategoryItem listItem)
	{
		this.listItem = listItem;
	}
}
