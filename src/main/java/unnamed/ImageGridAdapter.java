/*
 * Grid adapter that shows a portrait image for each UserInfo item and reuses item views through an
 * ImageHolder stored as the view's tag. getView derives a cache file name from the item's
 * portraitUrl and decodes that file from the app directory if it exists. Otherwise it starts an
 * ImageLoadingTask to fetch the image into the holder's ImageView.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvefen.ddmusic.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	private List items = null;
	private HashMap cache = null;

	public ImageGridAdapter(Context context, List items) {
		cache = new HashMap();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ImageHolder holder;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.usermenu_gridview_item, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
			view.setLayoutParams(param);

			holder = new ImageHolder(this);
			holder.image = (ImageView) view.findViewById(R.id.imgViewTopicPicture);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ImageHolder) convertView.getTag();
		}
		// Each item must be a UserInfo with a non-null portraitUrl.
		String url = ((UserInfo)items.get(position)).portraitUrl;
		// Takes the text after the last '/', e.g. "a/b/pic.jpg" gives "pic.jpg" and then
		// "pic.ddle". A name with no '.' keeps its whole text, e.g. "pic" gives "pic.ddle".
		String name = url.substring(url.lastIndexOf('/') + 1, url.length());
		// cached images are stored under the file name with a ".ddle" extension
		String ddle = name.substring(0, name.lastIndexOf(".") > -1 ? name.lastIndexOf(".") : name.length()) + ".ddle";
		// The holder's previous bitmap is released and cleared first, so a reused view does not
		// keep showing the last item's image while the new one loads.
		ImageLoadingTask.recycleViewImage(holder.image);
		holder.image.setImageBitmap(null);
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (new File(DeviceInfo.getAppDirFile(ddle).getAbsolutePath()).exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(DeviceInfo.getAppDirFile(ddle).getAbsolutePath(), options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = null;
			}
		}
		if (bitmap == null) {
			new ImageLoadingTask().execute(new ImageCacheEntry(url, holder.image, holder.image.getContext()));
			Logger.debug("lxs", "===>>>>>>>>>");
		} else {
			holder.image.setImageBitmap(bitmap);
			ImageLoadingTask.cancelLoading(holder.image);
		}
		return view;
	}
}
