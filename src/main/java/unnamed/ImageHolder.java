/*
 * Holds the image view of one grid cell, together with the adapter that made it.
 */
package unnamed;

import android.widget.ImageView;

class ImageHolder
{
	final ImageGridAdapter adapter;

	ImageHolder (final ImageGridAdapter adapter)
	{
		this.adapter = adapter;
	}

	ImageView image;
}
