/*
 * Represents one market track in a download list and draws its row. createView inflates the row
 * layout and stores a ListItemHolder as the view tag. bindView fills that holder, copies the
 * adapter's current track, playback state and handler, and then calls attachView, which calls
 * updateStatusView. updateStatusView switches icons and the progress bar between a downloading
 * layout and a downloaded layout, and while downloading it registers a content observer on the
 * download record. The observer is dropped when the status becomes DOWNLOADED, on releaseObserver,
 * or on finalization.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadInfo.DOWNLOAD_STATUS;
import com.telvefen.ddmusic.listitem.IListItem;
import com.telvefen.ddmusic.provider.MarketMusicInfo;
import com.telvefen.ddmusic.provider.MarketMusicInfo.MusicStatus;

/**
 * Download list item.
 *
 */

public class DownloadListItem extends BaseSerializable implements IListItem
{
    /**
     * Copies id and status from the market info and keeps the info itself for the first bind;
     * SongInfo is built from the same object.
     */
    public DownloadListItem(MarketMusicInfo musicInfo)
    {
        super();
        this.musicId = musicInfo.musicId;
        this.status = musicInfo.status;
        this.musicInfo = musicInfo;

        this.songInfo = new SongInfo(musicInfo);
    }
    /**
     * Handlers, context, observer, current track and playback state are transient and are not
     * serialized with the item.
     */
    transient Handler listAdapterHandler;
    transient Handler downloadHandler;
	
    transient Context context;
    /**
     * Non-null from the first DOWNLOADING draw until DOWNLOADED or releaseObserver; the null check
     * keeps a second observer from being registered for the same uri.
     */
    transient private SourceChangeObserver observer;

	public final int musicId;
	public SongInfo songInfo;
	public MusicStatus status;

    /**
     * Index of this item in the adapter, refreshed by bindView through indexOfItem.
     */
    public int position;
    /**
     * Snapshot of the adapter's current track and playback state at the last bind, used only for
     * the title highlight in updateStatusView.
     */
    private transient SongInfo currentTrack;
    private transient int playbackState;
    /**
     * Holder of the view last bound; updateStatusView draws into it and dereferences it, so a bind
     * must come before any status update.
     */
    ListItemHolder holder = null;
    /**
     * Held from construction until the end of the first bindView, which nulls it; later binds
     * reload it by musicId.
     */
    private MarketMusicInfo musicInfo = null;

    /**
     * One listener instance, set on all six action icons on every bind.
     */
    private View.OnClickListener clickListener = new ItemClickListener(this);
    
    /**
     * Static entry point so other classes in the package can redraw the row for a new status.
     */
    static void updateStatusView(DownloadListItem item, Context context, MusicStatus newStatus) {
        item.updateStatusView(context, newStatus);
    }

    private void updateStatusView(Context context, MusicStatus newStatus) {
        ContentResolver cr= context.getContentResolver();
        // The download record is addressed by appending musicId to the download content uri.
        Uri  uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, musicId);
        int downloadPercent = 0;
        
        if(newStatus.equals(MusicStatus.DOWNLOADING)) {
            if(observer == null) {
                observer = new SourceChangeObserver(this, context);
                // notifyForDescendants is true, so changes to uris under this one also reach the
                // observer.
                cr.registerContentObserver(uri, true, observer);
            }
            
            // get current download percent
            DownloadInfo downloadInfo = DownloadInfo.queryByUri(cr, uri, "M");
            // With no download record the method returns before touching the holder, so the row
            // keeps its previous look and the title highlight below is skipped too.
            if(downloadInfo == null)
                return;
            // The double cast makes the division fractional and the int cast truncates, e.g. 1,234
            // of 5,000 bytes gives 24.68, shown as 24.
            downloadPercent = (int) ((double)downloadInfo.downloadSize*100 / downloadInfo.totalSize);
            
            
            holder.subtitle.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.stopIcon.setVisibility(View.GONE);
            holder.progressBar.setProgress(downloadPercent);
            holder.progressBar.setVisibility(View.VISIBLE);
            
            // Download statuses other than these two leave pauseIcon and resumeIcon as the last
            // bind set them.
            if(downloadInfo.status.equals(DOWNLOAD_STATUS.DOWNLOADING)) {
                holder.pauseIcon.setVisibility(View.VISIBLE);
                holder.resumeIcon.setVisibility(View.GONE);
            } else if(downloadInfo.status.equals(DOWNLOAD_STATUS.DOWNLOAD_PAUSE)) {
                // Downloading is paused!
                holder.pauseIcon.setVisibility(View.GONE);
                holder.resumeIcon.setVisibility(View.VISIBLE);
            }
            holder.cancelIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
        } else if(newStatus.equals(MusicStatus.DOWNLOADED)) {
            // Leaving the downloading state drops the observer so the finished row stops listening
            // for download changes.
            if(observer != null) {
                observer.unregister();
                observer = null;
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.stopIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setEnabled(true);
            holder.subtitle.setText(R.string.downloadover);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.pauseIcon.setVisibility(View.GONE);
            holder.resumeIcon.setVisibility(View.GONE);
            holder.cancelIcon.setVisibility(View.GONE);
        }
        
        // Highlighting needs the adapter's current track to match and onlineType to equal musicId.
        // Playback states 1000 and 1005 give a yellow title and the stop icon; every other
        // state gives white.
        if (currentTrack != null && currentTrack.isSameSong(songInfo) && songInfo.onlineType == this.musicId) {
            switch (playbackState) {
            case 1000:
                holder.title.setTextColor(Color.YELLOW);
                holder.icon.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                break;

            // 1001 gives the same white title as the default branch.
            case 1001:
                holder.title.setTextColor(Color.WHITE);
                break;

            case 1005:
                holder.title.setTextColor(Color.YELLOW);
                holder.icon.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.stopIcon.setVisibility(View.VISIBLE);
                break;

            default:
                holder.title.setTextColor(Color.WHITE);
                break;
            }
        } else {
            holder.title.setTextColor(Color.WHITE);
        }
        
        // A visible play icon takes precedence over the state branch: icon and stop icon are
        // hidden again.
        if(holder.playIcon.getVisibility() == View.VISIBLE) {
            holder.icon.setVisibility(View.GONE);
            holder.stopIcon.setVisibility(View.GONE);
        }
    }
	
	 /**
	  * A new DownloadItemHandler replaces downloadHandler on every bind.
	  */
	 private void attachView(View view)
	 {
         Context context = view.getContext();
		 downloadHandler = new DownloadItemHandler(this);
		 
		 // Draws from the item's stored status field, which bindView itself does not change.
		 updateStatusView(context, status);
	 }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, LayoutInflater attaches the layout to it and returns the parent,
        // so the ids are looked up and the tag is set on that returned view.
        View view = inflater.inflate(R.layout.music_download_item, parent);
        
        ListItemHolder holder = new ListItemHolder(this);
        holder.icon = (ImageView) view.findViewById(R.id.itemDownload);
        holder.title = (TextView)view.findViewById(R.id.appName);
        holder.subtitle = (TextView)view.findViewById(R.id.appState);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.appProgress);
        holder.playIcon = (ImageView) view.findViewById(R.id.itemPlay);
        holder.stopIcon = (ImageView) view.findViewById(R.id.itemStop);
        holder.deleteIcon = (ImageView)view.findViewById(R.id.deleteIcon);

        holder.pauseIcon = (ImageView)view.findViewById(R.id.pauseIcon);
        holder.resumeIcon = (ImageView) view.findViewById(R.id.resumeIcon);

        holder.cancelIcon = (ImageView)view.findViewById(R.id.cancelIcon);

        // The holder travels as the view tag; bindView reads it back with getTag.
        view.setTag(holder);
    
        return view;
    }

    @Override
    public Class getHolderClass() {
        // Reports ListItemHolder as the type that createView stores in the view tag.
        return ListItemHolder.class;
    }

    @Override
    public void bindView(BaseAdapter adapter, View view) {
        // After the first bind musicInfo is null, so it is reloaded by musicId; a missing record
        // throws NullPointerException and the row is not drawn.
        if (musicInfo == null) {
            musicInfo = MarketMusicInfo.fromIdResolver(view.getContext().getContentResolver(), musicId);
            if (musicInfo == null) {
                throw new NullPointerException("Not found music info.");
            }
        }

        // The adapter must be a DownloadListAdapter or the cast throws ClassCastException.
        DownloadListAdapter listAdapter = (DownloadListAdapter) adapter;
        currentTrack = listAdapter.currentTrack;
        playbackState = listAdapter.playbackState;
        this.listAdapterHandler = listAdapter.handler;
        this.position = listAdapter.indexOfItem(this);

        ListItemHolder holder = (ListItemHolder) view.getTag();
        // holder, currentTrack and playbackState must be set before attachView, because
        // updateStatusView reads all three.
        this.holder = holder;
        
        holder.title.setText(String.format("%s - %s", musicInfo.singer, musicInfo.musicName));
        
        holder.icon.setImageResource(R.drawable.conetent_delete_2);

        holder.playIcon.setOnClickListener(this.clickListener);
        holder.stopIcon.setOnClickListener(this.clickListener);
        holder.deleteIcon.setOnClickListener(this.clickListener);

        holder.pauseIcon.setOnClickListener(this.clickListener);
        holder.resumeIcon.setOnClickListener(this.clickListener);
        holder.cancelIcon.setOnClickListener(this.clickListener);

        attachView(view);

        // bind end. we dont hold the object.
        musicInfo = null;
    }

    /**
     * A second call does nothing because the field is nulled after unregistering.
     */
    public void releaseObserver() {
        if(observer != null) {
            observer.unregister();
            observer = null;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Finalization unregisters the observer when releaseObserver was never called.
        releaseObserver();
        
        super.finalize();
    }
	
}
