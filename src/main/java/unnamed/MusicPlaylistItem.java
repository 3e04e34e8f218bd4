/*
 * List item that shows one PlaylistInfo as a row: createView inflates the row and keeps its views
 * in an ItemViewHolder tag, and bindView later fills the label through that holder.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;

/**
 * 播放列表
 */
public class MusicPlaylistItem extends BaseSerializable implements IListItem {
	public final int songId;
	public PlaylistInfo music;
	
	public MusicPlaylistItem(PlaylistInfo music) {
		// The id is copied once here, so it keeps the first playlist's id even if music is
		// replaced later.
		this.songId = music.id;
		this.music = music;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parentView) {
		View view = inflater.inflate(R.layout.music_playlist_item, parentView, false);
		ItemViewHolder holder = new ItemViewHolder(this);
		// store the holder with the view
		holder.icon = (ImageView) view.findViewById(R.id.itemIcon);
		holder.label = (TextView) view.findViewById(R.id.itemTitle);
		//enable scroll text.
		view.setSelected(true);
		
		view.setTag(holder);
		return view;
	}

	@Override
	public Class getHolderClass() {
		return ItemViewHolder.class;
	}

	@Override
	public void bindView(BaseAdapter adapter, View view) {
		if (music == null) {
			throw new NullPointerException("Not found music info.");
		}

		ItemViewHolder holder = (ItemViewHolder) view.getTag();
		// The label joins title and length, so title "Rock" with length 12 shows "Rock (12)"; the
		// icon view is not set here.
		holder.label.setText(String.format("%s (%s)", music.title,
				music.length));
	}
}
