package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the child views of one MusicListCategoryItem row, named after their layout ids.
 */
class ItemHolder
{
	final MusicListCategoryItem listItem;
	TextView authorView;
	TextView sizeView;
	TextView titleView;

	ImageView auditionButton;
	ImageView downloadButton;
	ImageView deleteButton;
	ImageView stopButton;
	ImageView collectButton;
	ImageView ringButton;

	ProgressBar progressBar;

	ItemHolder (final MusicListCategoryItem listItem)
	{
		this.listItem = listItem;
	}
}
