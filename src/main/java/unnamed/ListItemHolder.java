/*
 * Holds the views of one download row and the item that owns them. The views are a title, a
 * subtitle, icons for play, pause, delete, stop, cancel and resume, and a progress bar.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ListItemHolder
{
	final DownloadListItem listItem;
	TextView title;
	TextView subtitle;
	ImageView icon;

	ImageView playIcon;
	ImageView pauseIcon;

	ImageView deleteIcon;
	ProgressBar progressBar;

	ImageView stopIcon;

	ImageView cancelIcon;
	ImageView resumeIcon;

	ListItemHolder (final DownloadListItem listItem)
	{
		this.listItem = listItem;
	}
}
