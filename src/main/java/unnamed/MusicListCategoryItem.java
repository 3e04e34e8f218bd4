package unnamed;

import android.content.Context;
import android.graphics.Color;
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
		listItemInfo.sizeText = musicInfo.highlySize;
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
     * (including a null status). The ring and collect buttons change only when the context's
     * toString lacks "MusicPlayerActivity". Inside that activity they keep their previous
     * visibility.
     */
    private void updateStatusButtons(ItemHolder holder) {
    	Logger.debug("MusicListCategoryItem", "statu = " + musicInfo.status);
    	if(musicInfo.status != null && musicInfo.status.equals(MusicStatus.DOWNLOADED.getLabel())) {// 已下載	
    		holder.deleteButton.setVisibility(View.VISIBLE);
    		holder.downloadButton.setVisibility(View.GONE);
	    	if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.ringButton.setVisibility(View.VISIBLE);
	    		holder.collectButton.setVisibility(View.GONE);	    		
	    	}
    	} else if(musicInfo.status != null && musicInfo.status.equals(MusicStatus.DOWNLOADING.getLabel())) { // 下載中
    		// While downloading, the download button shows the pressed image and is disabled, so
    		// taps on it are not delivered.
    		holder.downloadButton.setBackgroundResource(R.drawable.music_btn_download_pressed);   		
    		holder.downloadButton.setEnabled(false);
    		holder.downloadButton.setVisibility(View.VISIBLE);  
    		holder.deleteButton.setVisibility(View.GONE);
    		if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.collectButton.setVisibility(View.VISIBLE);    			
	    		holder.ringButton.setVisibility(View.GONE);
    		}
    	} else {		
    		holder.downloadButton.setBackgroundResource(R.drawable.music_play_btn_download);    			
    		holder.downloadButton.setEnabled(true);
    		holder.downloadButton.setVisibility(View.VISIBLE);  
    		holder.deleteButton.setVisibility(View.GONE);
    		if (! context.toString().contains("MusicPlayerActivity") ){
	    		holder.collectButton.setVisibility(View.VISIBLE);
	    		holder.ringButton.setVisibility(View.GONE);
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
 		   holder.collectButton.setBackgroundResource(R.drawable.music_play_btn_uncollect);
 	   } else {
 		   holder.collectButton.setBackgroundResource(R.drawable.wallpaper_collected);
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
		ItemHolder holder = new ItemHolder(this);		
		holder.authorView = (TextView) view.findViewById(R.id.musicAuthor);
		holder.sizeView = (TextView) view.findViewById(R.id.musicSize);
		holder.titleView = (TextView) view.findViewById(R.id.musicName);
		holder.auditionButton = (ImageView) view.findViewById(R.id.btnAudition);
		holder.downloadButton = (ImageView) view.findViewById(R.id.btnDownload);
		holder.deleteButton = (ImageView) view.findViewById(R.id.btnDelete);
		holder.stopButton = (ImageView) view.findViewById(R.id.btnStop);
		holder.collectButton = (ImageView) view.findViewById(R.id.btnCollection);
		holder.ringButton = (ImageView) view.findViewById(R.id.btnRing);
		holder.progressBar = (ProgressBar)view.findViewById(R.id.audition_proccess);
		view.setTag(holder);
		return view;
	}

	@Override
	public Class getHolderClass() {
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
		holder.titleView.setText(listItemInfo.displayName);
		
		if(listItemInfo.artist != null && !"".equals(listItemInfo.artist)) {
			holder.authorView.setText(listItemInfo.artist);
		} else {
			holder.authorView.setText(context.getString(R.string.noAuthour));
		}
	
		if(listItemInfo.sizeText != null && !"".equals(listItemInfo.sizeText)) {
			holder.sizeView.setText(listItemInfo.sizeText);
		} else {
			holder.sizeView.setText(context.getString(R.string.noDescription));
		}
		
		holder.downloadButton.setOnClickListener(itemClickListener);
		holder.deleteButton.setOnClickListener(itemClickListener);
		holder.auditionButton.setOnClickListener(itemClickListener);
		holder.stopButton.setOnClickListener(itemClickListener);
		holder.collectButton.setOnClickListener(itemClickListener);
		holder.ringButton.setOnClickListener(itemClickListener);
		
		adapterFilter = ((MusicListAdapter) adapter).musicInfo;
		adapterState = ((MusicListAdapter) adapter).playMode;
		adapterHandler = ((MusicListAdapter) adapter).handler;
		
		updateCollectButton();
		// Highlighting applies only when the adapter's current song matches this row and
		// onlineType still equals the id set in the constructor.
		if (adapterFilter!= null && adapterFilter.isSameSong(listItemInfo) && listItemInfo.onlineType == musicInfo.musicId) {
			
			// Any other state changes nothing here, so the row keeps whatever the reused view last
			// showed.
			switch (adapterState) {
		
        	   case 1000:{
        		   holder.titleView.setTextColor(Color.YELLOW);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.auditionButton.setVisibility(View.GONE);
        		   holder.stopButton.setVisibility(View.VISIBLE);
        		   updateStatusButtons(holder);
        		   break;
        	   }
        	   case 1001:{
        		   holder.titleView.setTextColor(Color.WHITE);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.auditionButton.setVisibility(View.VISIBLE);
        		   holder.stopButton.setVisibility(View.GONE);
        		   updateStatusButtons(holder);
        		   break;
        	   }
        	   // This state touches only auditionButton and the status buttons. Text colour,
        	   // progress bar and stopButton keep their earlier values.
        	   case 1002:{
        		   holder.auditionButton.setVisibility(View.VISIBLE); 
           		   updateStatusButtons(holder);
           		   break; 
        	   }   
        	   case 1005:{
        		   holder.titleView.setTextColor(Color.YELLOW);
        		   holder.progressBar.setVisibility(View.GONE);
        		   holder.auditionButton.setVisibility(View.GONE);
        		   holder.stopButton.setVisibility(View.VISIBLE);
        		   updateStatusButtons(holder);
        		   break;
        	   }   
        	   default:
        		   break;
			}
		} else {
			// A non-matching row is reset to white text with the audition and collect buttons
			// visible.
			holder.titleView.setTextColor(Color.WHITE);
			holder.progressBar.setVisibility(View.GONE);
			holder.auditionButton.setVisibility(View.VISIBLE); 
			holder.stopButton.setVisibility(View.GONE);
			holder.collectButton.setVisibility(View.VISIBLE);
			updateStatusButtons(holder);
		}
		
	}
	

}
