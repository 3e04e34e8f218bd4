package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;
import com.telvefen.ddmusic.provider.MarketMusicInfo.MusicStatus;

import java.io.File;

/**
 * Defines a item for a {@link ListView}.
 */
public class MusicListCategoryItem extends BaseSerializable implements IListItem {

    public OnlineMusicInfo musicInfo;
    public SongInfo listItemInfo;    	
    
	/**
	 * Copies the display fields into a SongInfo. The file path prefers highlyPath when that file
	 * exists on disk, and falls back to the compressUrl stream otherwise.
	 */
	public MusicListCategoryItem(OnlineMusicInfo info, int index, Context context) {
		musicInfo = info;
		listItemInfo = new SongInfo(musicInfo);		
		//將每個OlineMusic的onlineType改成 id
		listItemInfo.onlineType = info.musicId;
		listItemInfo.artist = musicInfo.singer;
		listItemInfo.displayName = musicInfo.name;
		listItemInfo.sourceUrl = musicInfo.highlySize;
		this.context = context;
		// bindView repeats this check, because the local file can appear or disappear after the
		// item is built.
		if(musicInfo.highlyPath != null && new File(musicInfo.highlyPath).exists()) {
			listItemInfo.filePath = musicInfo.highlyPath;
		} else {
			listItemInfo.filePath = musicInfo.compressUrl;			
		}
		position = index;
	}
    
    private Context context;
    int position;
    String userId;
    
    ItemHolder holder = null;

	/**
	 * The hash code is the music id alone, so two items with the same id hash alike whatever their
	 * position.
	 */
	@Override
	public int hashCode() {
		return musicInfo.musicId;
	}

    /**
     * Three states, chosen by status label: downloaded, downloading, and everything else
     * (including a null status). The delete and download buttons change only when the context's
     * toString lacks "MusicPlayerActivity". Inside that activity they keep their previous
     * visibility.
     */
    private void updateStatusButtons(ItemHolder holder) {
    	Logger.debug("MusicListCategoryItem", "statu = " + musicInfo.status);
    	if(musicInfo.status != null && musicInfo.status.equals(MusicStatus.DOWNLOADED.getLabel())) {// 已下載	
    		holder.playIconView.setVisibility(View.VISIBLE);
    		holder.coverView.setVisibility(View.GONE);
	    	if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.deleteView.setVisibility(View.VISIBLE);
	    		holder.downloadView.setVisibility(View.GONE);	    		
	    	}
    	} else if(musicInfo.status != null && musicInfo.status.equals(MusicStatus.DOWNLOADING.getLabel())) { // 下載中
    		// While downloading, the cover shows the pressed download image and is disabled, so
    		// taps on it are not delivered.
    		holder.coverView.setBackgroundResource(R.drawable.music_btn_download_pressed);   		
    		holder.coverView.setEnabled(false);
    		holder.coverView.setVisibility(View.VISIBLE);  
    		holder.playIconView.setVisibility(View.GONE);
    		if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.downloadView.setVisibility(View.VISIBLE);    			
	    		holder.deleteView.setVisibility(View.GONE);
    		}
    	} else {		
    		holder.coverView.setBackgroundResource(R.drawable.music_play_btn_download);    			
    		holder.coverView.setEnabled(true);
    		holder.coverView.setVisibility(View.VISIBLE);  
    		holder.playIconView.setVisibility(View.GONE);
    		if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.downloadView.setVisibility(View.VISIBLE);
	    		holder.deleteView.setVisibility(View.GONE);
    		}
    	}
	}
    
    /**
     * Reads the holder field, so it must run after bindView has set it. The uncollect icon shows
     * when collectId is null or empty, or when collectCancel is "1". Any other case shows the
     * collected icon.
     */
    private void updateCollectButton() {
 	   if(musicInfo.collectId == null || musicInfo.collectId.equals("") || (musicInfo.collectCancel != null && musicInfo.collectCancel.equals("1"))) {
 		   holder.downloadView.setBackgroundResource(R.drawable.music_play_btn_uncollect);
 	   } else {
 		   holder.downloadView.setBackgroundResource(R.drawable.wallpaper_collected);
 	   }
    }
    public Handler adapterHandler;
    public SongInfo adapterFilter;
    public int adapterState;
    /**
     * One listener per item is shared by every button in the row. It is transient, so it is not
     * serialized with the item.
     */
    transient View.OnClickListener itemClickListener = new MusicItemClickListener(this);

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root) {	
		Logger.debug("MusicListCategoryItem", "activity go in this view????");
		
		// The row is laid out for root but not attached to it, so the row itself is returned.
		View view = inflater.inflate(R.layout.layout_for_music_info, root, false);
		view.setBackgroundResource(R.drawable.listview_selector);
		// Holder fields and view ids do not share names. The pairing is only what the assignments
		// below set, so change both sides together.
		ItemHolder holder = new ItemHolder(this);		
		holder.nameView = (TextView) view.findViewById(R.id.musicAuthor);
		holder.artistView = (TextView) view.findViewById(R.id.musicSize);
		holder.timeView = (TextView) view.findViewById(R.id.musicName);
		holder.favoriteView = (ImageView) view.findViewById(R.id.btnAudition);
		holder.coverView = (ImageView) view.findViewById(R.id.btnDownload);
		holder.playIconView = (ImageView) view.findViewById(R.id.btnDelete);
		holder.moreView = (ImageView) view.findViewById(R.id.btnStop);
		holder.downloadView = (ImageView) view.findViewById(R.id.btnCollection);
		holder.deleteView = (ImageView) view.findViewById(R.id.btnRing);
		holder.progressBar = (ProgressBar)view.findViewById(R.id.audition_proccess);
		view.setTag(holder);
		return view;
	}

	@Override
	public Class getItemClass() {
		return ItemHolder.class;
	}

	/**
	 * Stores the holder in a field for updateCollectButton. The adapter must be a
	 * MusicListAdapter, or the casts below throw.
	 */
	@Override
	public void bindView(BaseAdapter adapter, View view) {
		holder = (ItemHolder) view.getTag();
		Context context = view.getContext();
		// The login name is read again on every bind.
		userId = DeviceInfo.getLoginUsername(context);
		
		if(musicInfo.highlyPath != null && new File(musicInfo.highlyPath).exists()) {
			listItemInfo.filePath = musicInfo.highlyPath;
		} else {
			listItemInfo.filePath = musicInfo.compressUrl;			
		}
		holder.timeView.setText(listItemInfo.displayName);
		
		if(listItemInfo.artist != null && !"".equals(listItemInfo.artist)) {
			holder.nameView.setText(listItemInfo.artist);
		} else {
			holder.nameView.setText(context.getString(R.string.noAuthour));
		}
	
		if(listItemInfo.sourceUrl != null && !"".equals(listItemInfo.sourceUrl)) {
			holder.artistView.setText(listItemInfo.sourceUrl);
		} else {
			holder.artistView.setText(context.getString(R.string.noDescription));
		}
		
		holder.coverView.setOnClickListener(itemClickListener);
		holder.playIconView.setOnClickListener(itemClickListener);
		holder.favoriteView.setOnClickListener(itemClickListener);
		holder.moreView.setOnClickListener(itemClickListener);
		holder.downloadView.setOnClickListener(itemClickListener);
		holder.deleteView.setOnClickListener(itemClickListener);
		
		adapterFilter = ((MusicListAdapter) adapter).musicInfo;
		adapterState = ((MusicListAdapter) adapter).playMode;
		adapterHandler = ((MusicListAdapter) adapter).handler3;
		
		updateCollectButton();
		// Highlighting applies only when the adapter's current song matches this row and
		// onlineType still equals the id set in the constructor.
		if (adapterFilter!= null && adapterFilter.isSameSong(listItemInfo) && listItemInfo.onlineType == musicInfo.musicId) {
			
			// Any other state changes nothing here, so the row keeps whatever the reused view last
			// showed.
			switch (adapterState) {
		
        	   case 1000:{
        		   // 0xffffff00 is opaque yellow; 0xffffffff is opaque white.
        		   holder.timeView.setTextColor(0xffffff00);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.favoriteView.setVisibility(View.GONE);
        		   holder.moreView.setVisibility(View.VISIBLE);
        		   updateStatusButtons(holder);
        		   break;
        	   }
        	   case 1001:{
        		   holder.timeView.setTextColor(0xffffffff);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.favoriteView.setVisibility(View.VISIBLE);
        		   holder.moreView.setVisibility(View.GONE);
        		   updateStatusButtons(holder);
        		   break;
        	   }
        	   // This state touches only favoriteView and the status buttons. Text colour,
        	   // progress bar and moreView keep their earlier values.
        	   case 1002:{
        		   holder.favoriteView.setVisibility(View.VISIBLE); 
           		   updateStatusButtons(holder);
           		   break; 
        	   }   
        	   case 1005:{
        		   holder.timeView.setTextColor(0xffffff00);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.favoriteView.setVisibility(View.GONE);
        		   holder.moreView.setVisibility(View.VISIBLE);
        		   updateStatusButtons(holder);
        		   break;
        	   }   
        	   default:
        		   break;
			}
		} else {
			// A non-matching row is reset to white text with the favourite and download buttons
			// visible.
			holder.timeView.setTextColor(0xffffffff);
			holder.progressBar.setVisibility(View.GONE);
			holder.favoriteView.setVisibility(View.VISIBLE); 
			holder.moreView.setVisibility(View.GONE);
			holder.downloadView.setVisibility(View.VISIBLE);
			updateStatusButtons(holder);
		}
		
	}
	

}
