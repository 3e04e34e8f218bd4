/*
 * List adapter that shows MusicItem rows, each labelled with the item's path and given an icon
 * picked by its numeric id. Each row view is inflated once per position, stored in a
 * position-keyed map and returned from that map on later calls, so convertView is never reused.
 * Data set observers are not kept, so the shown list follows its items only when the adapter is
 * replaced.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.SettingsActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	private List items = null;

	private Context context = null;

	/**
	 * Maps each position to its built row view. It is never cleared, so a row built for a position
	 * is returned unchanged even if the item at that position later differs.
	 */
	private HashMap viewCache = null;

	/**
	 * Set to the external storage root only when storage is mounted at construction; it stays null
	 * otherwise.
	 */
	private File storageDir = null;

	private int categoryFlag;

	public CategoryListAdapter(Context context, List list, int flag) {
		this.context = context;
		items = list;
		Logger.debug("MusicCategoryListItemAdapter",
				"categoryItemList ============== " + items.size());
		this.categoryFlag = flag;
		viewCache = new HashMap();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storageDir = Environment.getExternalStorageDirectory();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row skips inflation and binding entirely, so only the first call for a position
		// reads the item.
		View view = (View) viewCache.get(position);
		MusicItem item = null;
		if (view == null) {
			item = (MusicItem) items.get(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			Logger.debug("MusicCategoryListItemAdapter",
					"categoryFlag ============== " + categoryFlag);
			view = inflater.inflate(
					R.layout.layout_for_music_category,
					null);
			TextView txtCategoryName = (TextView) view
					.findViewById(R.id.txtTopicName);
			txtCategoryName.setText(item.getPath());
			ImageView imgViewIcon = (ImageView) view
					.findViewById(R.id.imgViewTopicPicture);
			item.getName();
			// The id must be a decimal integer, or parseInt throws out of getView. Ids 121 to 126
			// each pick their own drawable, and any other id gets the app icon.
			switch (Integer.parseInt(item.id)) {
			case 121:
				imgViewIcon.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.item_new_song));
				break;
			case 122:
				imgViewIcon.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.item_hot_song));
				break;
			case 123:
				imgViewIcon.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.item_category));
				break;
			case 124:
				imgViewIcon.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.item_new_special));
				break;
			case 125:
				imgViewIcon.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.item_hot_special));
				break;
			case 126:
				imgViewIcon
						.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.music_btn_ring_normal));
				break;
			default:
				imgViewIcon.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon));
				break;
			}
			SettingsActivity.isDisplayIcon(context);
			viewCache.put(position, view);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions (see getItemId), so they stay stable only while the list is not
		// reordered under this adapter.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when the list has no items.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Observers are not kept, so notifyDataSetChanged has no effect. New data needs a new adapter,
	 * as TopListLoadTask does.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
