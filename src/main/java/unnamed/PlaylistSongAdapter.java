/*
 * Adapter that shows an array of SongInfo as numbered rows of title, artist and duration. It
 * highlights the row that isSameSong matches against playingItem, according to playbackState.
 * getView reuses a recycled row or builds a new one whose holder is stored as the view tag.
 * bindView then fills the row and gives its play, pause and delete buttons a listener that knows
 * the row's position.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

/**
 * An adapter for songs including data binding.
 */
public class PlaylistSongAdapter extends BaseAdapter {

    /**
     * Rows to display. getCount and getItem treat null as an empty list.
     */
    public SongInfo[] items;
    /**
     * Song to highlight. When it is null, no row is highlighted.
     */
    public SongInfo playingItem;
    public int playbackState;
    public Handler handler;  
                
    public PlaylistSongAdapter(Context context, SongInfo[] items, SongInfo playingItem,
    		int playbackState, final Handler handler) {
            this.items = items;
            this.playingItem = playingItem;
            this.playbackState = playbackState;
            this.handler = handler;
            this.context = context;
            
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public View createView(LayoutInflater inflater, ViewGroup root) {
        // getView passes a null root, so the inflated layout itself is returned.
        View view = inflater.inflate(R.layout.music_item, root);
        PlaylistSongHolder holder = new PlaylistSongHolder(this);
        holder.nameView = (TextView) view.findViewById(R.id.itemTitle);
        holder.artistView = (TextView) view.findViewById(R.id.itemArtist);
        holder.timeView = (TextView) view.findViewById(R.id.itemDuration);
        holder.playButton = (ImageView) view.findViewById(R.id.itemPlay);
        holder.pauseButton = (ImageView) view.findViewById(R.id.itemPause);
        holder.deleteButton = (ImageView) view.findViewById(R.id.itemDelete);
        view.setTag(holder); 	
        return view;
    }

    public void bindView(View view, int position,  SongInfo song) {
            PlaylistSongHolder holder = (PlaylistSongHolder) view.getTag();
            // Rows are numbered from 1, so position 0 shows as "1. title".
            holder.nameView.setText(String.format("%d. %s", position+1, song.title));
            // An artist of <unknown> is shown as an empty line.
            if(!"<unknown>".equals(song.artist))
            	holder.artistView.setText(song.artist);
            else
            	holder.artistView.setText("");
            // duration is divided by 1000 before formatting; for example, 215000 gives 215.
            holder.timeView.setText(MusicPlayerActivity.formatTime(song.duration/1000L));
            
            // Rows other than the playing song: white text, play button shown, pause hidden.
            if(playingItem==null || !playingItem.isSameSong(song)) {
            	// 0xffffffff is opaque white. The playing row below uses 0xffffff00, which is
            	// opaque yellow.
            	holder.nameView.setTextColor(0xffffffff);
            	holder.playButton.setVisibility(View.VISIBLE);
            	holder.pauseButton.setVisibility(View.GONE);
            } else {
            	// State 1000 shows yellow text with the pause view. State 1002 shows yellow text
            	// with the play button. Any other state looks like a non-playing row.
            	switch(playbackState) {
            	case 1000:
            		holder.nameView.setTextColor(0xffffff00);
	        		holder.playButton.setVisibility(View.GONE);
	        		holder.pauseButton.setVisibility(View.VISIBLE);
	        		break;
            	case 1002:
            		holder.nameView.setTextColor(0xffffff00);
            		holder.playButton.setVisibility(View.VISIBLE);
	        		holder.pauseButton.setVisibility(View.GONE);
	        		break;
            	default:
            		holder.nameView.setTextColor(0xffffffff);
        			holder.playButton.setVisibility(View.VISIBLE);
        			holder.pauseButton.setVisibility(View.GONE);
            		break;
            	}
            }
            
            // A new listener is made on each bind and carries the current position, so a reused
            // row never acts on the song it showed before.
            PlaylistSongButtonListener clickListener = new PlaylistSongButtonListener(this, position);
            holder.playButton.setOnClickListener(clickListener);
            holder.pauseButton.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);
    }
	
    public Context context;
    public LayoutInflater inflater;
    
	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		return items == null ? null : (position>=items.length ? null : items[position]);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // convertView is a row that createView built earlier, so its tag already holds a
        // PlaylistSongHolder.
        if (convertView == null) {
                Logger.verbose("MusicListAdapter", "create view");
                view = createView(inflater, null);
        } else {
        	view = convertView;
        }
        // getCount returns 0 when items is null, so the list asks for no positions in that case.
        bindView(view, position, items[position]);
        return view;
	}
    
}
