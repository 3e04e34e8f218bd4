/*
 * List item that shows one MusicItem. createView inflates the row and keeps its views in a holder
 * set as the view's tag, and bindView fills those views from the item. The first bind also
 * registers a content observer on the item's music URI, which stays registered until
 * unregisterObserver runs or the item is finalized.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

public class SpecialInfoListItem extends BaseSerializable implements IListItem {

	public MusicItem specialInfo;
    /**
     * Marked transient, so it is not written when the item is serialized.
     */
    transient Handler handler = new LoadMessageHandler(this);
	Context context;

	public SpecialInfoListItem(MusicItem item) {
		specialInfo = item;
	}

	@Override
	public View createView(LayoutInflater inflator,
			ViewGroup parent) {
		View view = inflator.inflate(
				R.layout.layout_for_music_special_info,
				parent, false);
		view.setBackgroundResource(R.drawable.listview_selector);
		SpecialInfoHolder holder = new SpecialInfoHolder(this);
		holder.cover = (ImageView) view
				.findViewById(R.id.musicSpecialIcon);
		holder.titleView = (TextView) view
				.findViewById(R.id.musicSepcialName);
		holder.artistView = (TextView) view
				.findViewById(R.id.musicSpecialSinger);
		holder.countView = (TextView) view
				.findViewById(R.id.txtTopicChildCount);
		view.setTag(holder);
		return view;
	}

	@Override
	public Class getHolderClass() {
		return SpecialInfoHolder.class;
	}

    private ResolverObserver observer;
    private String[] nameParts;

    @Override
	public void bindView(BaseAdapter adapter, View view) {
		SpecialInfoHolder holder = (SpecialInfoHolder) view.getTag();
		this.context = view.getContext();
        // Registration happens only once per item, on its first bind. The id must parse as an
        // integer, and changes to descendants of the URI also notify.
        if(this.observer == null){
            this.observer = new ResolverObserver(this, context);
            Uri resolverUri = ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, Integer.valueOf(specialInfo.id).intValue());
            this.context.getContentResolver().registerContentObserver(resolverUri, true, this.observer);
        }
		// the text holds the title and the singer, separated by "##"
		if (specialInfo.path.contains("##")) {
			nameParts = specialInfo.path.split("##");
			holder.titleView.setText(nameParts[0]);
			if (nameParts.length >= 2) {
				if (nameParts[1] != null && !"".equals(nameParts[1].trim())) {
					holder.artistView.setText(nameParts[1]);
				} else {
					holder.artistView.setText(R.string.memory_unknown);
				}
			} else {
				holder.artistView.setText(R.string.memory_unknown);
			}
		}
		holder.countView.setText(String.valueOf(specialInfo.getSize()));
		holder.cover.setImageResource(R.drawable.music_special_icon);
	}

    @Override
    protected void finalize() throws Throwable {
        unregisterObserver();
        super.finalize();
    }

	public void unregisterObserver() {
		if (this.observer != null) {
			this.observer.unregister();
			this.observer = null;
		}
	}

}
