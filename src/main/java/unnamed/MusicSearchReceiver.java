/*
 * Broadcast receiver for the music search screen. Player event actions only refresh the play
 * state. The destroyed event exits the app. Any other action goes through updateItems, which edits
 * matching rows, and then refreshes the play state. updateItems matches a row when the row's
 * hashCode equals the id carried by the intent, and casts that row to MusicListCategoryItem.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvefen.ddmusic.MusicSearchListViewActivity;
import com.telvefen.ddmusic.listitem.IListItem;
import com.telvefen.ddmusic.provider.MarketMusicInfo.MusicStatus;

import java.util.List;

public class MusicSearchReceiver extends BroadcastReceiver
{
	final MusicSearchListViewActivity activity;
	
	public MusicSearchReceiver(MusicSearchListViewActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String event = intent.getAction();
		if (event.equals("com.telvefen.ddmusic.music.EVENT_START"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_PAUSE"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_PREV"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_NEXT"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_REPEAT"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_STOP"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_END_PLAY"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_ERROR"))
		{
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
		else if (event.equals("com.telvefen.ddmusic.music.EVENT_DESTROYED"))
		{
			MusicSearchListViewActivity.exitAppFrom(activity);
		}
		else
		{
			// Actions that updateItems does not recognise still lead to a refresh.
			updateItems(MusicSearchListViewActivity.getDisplayItems(activity), intent);
			MusicSearchListViewActivity.refreshPlayStateFrom(activity);
		}
	}

	/**
	 * Marks the rows of items that a collect, download or delete event names (by music id) with
	 * its collect id, download status and file path; player events change no row. The main
	 * screen's song lists take the same events.
	 */
	public static void updateItems(List<? extends IListItem> items, Intent intent)
	{
		String event = intent.getAction();
		if (event.equals("com.telvefen.ddle.music.COLLECT_INSERT"))
		{
			// A missing COLLECT_ID gives -1, which skips the loop.
			int id = intent.getIntExtra("COLLECT_ID", -1);
	        if (id > -1) 
	        {    
	            for (IListItem item : items)
	            {				
					// Every item whose hashCode equals the id is updated, not only the first; a
					// matching item that is not a MusicListCategoryItem makes the cast throw.
					if (item.hashCode() == id)
					{
						MusicListCategoryItem musicItem = (MusicListCategoryItem) item;
						// The collect id comes from the row's own music id as text, not from the
						// intent.
						musicItem.musicInfo.collectId = Integer.toString(musicItem.musicInfo.musicId);
					}
				}								
	        }	        	    
		}
		else if (event.equals("com.telvefen.ddle.music.COLLECT_DELETE"))
		{
	        int id = intent.getIntExtra("COLLECT_ID", -1);
	        // Clearing collectId to null marks the row as not collected.
	        if (id > -1) 
	        {    
	            for (IListItem item : items)
	            {				
					if (item.hashCode() == id)
					{
						((MusicListCategoryItem) item).musicInfo.collectId = null;
					}
				}								
	        }
		}
		else if (event.equals("com.telvefen.ddmusic.UpdateProgressMusic.Downloaded"))
		{
			int id;
			Bundle b = intent.getExtras();
			// Bundle.getInt gives 0 when ID is absent, so the check below still passes and rows
			// whose hashCode is 0 are updated.
			id = b.getInt("ID");
			
			if (id > -1)
			{
				for (IListItem item : items)
				{				
					if (item.hashCode() == id)
					{
						((MusicListCategoryItem) item).musicInfo.status = MusicStatus.DOWNLOADED.getLabel();
						// The row plays and rings the downloaded file from now on.
						((MusicListCategoryItem) item).musicInfo.highlyPath = b.getString("PATH");
					}
				}								
			}
		}
		else if (event.equals("com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail"))
		{
		      int id = 0;
		      Bundle bf = intent.getExtras();
		      // As with the downloaded event, a missing ID reads as 0 rather than -1.
		      id = bf.getInt("ID");
		      if (id > -1) 
		      {    
		          for (IListItem item : items)
		          {				
					if (item.hashCode() == id)
					{
						((MusicListCategoryItem) item).musicInfo.status = MusicStatus.DOWNLOAD_FAILED.getLabel();
					}
				}								
		      }
		}
		else if (event.equals("com.telvefen.ddmusic.UpdateProgressMusic.DownloadCancel"))
		{
			int id = 0;
			
		    Bundle b = intent.getExtras();
		    // A cancelled download returns the row to the not-downloaded status.
		    id = b.getInt("ID");
		    
	        if (id > -1) 
	        {    
	            for (IListItem item : items)
	            {				
					if (item.hashCode() ==id)
					{
						((MusicListCategoryItem) item).musicInfo.status =MusicStatus.NOT_DOWNLOAD.getLabel();
					}
				}								
	        }
		}
		else if (event.equals("com.telvefen.ddmusic.music.MUSIC_DELETE"))
		{
			// Deleting the music sets the status to null, so the row carries no download status at
			// all.
			int idCode = intent.getExtras().getInt("MUSIC_ID");
			Logger.debug("MusicSearchListViewActivity", "idCode = " + idCode + "--------------------");
			if (idCode > -1) 
			{    
				for (IListItem item : items) 
				{
					Logger.debug("MusicSearchListViewActivity", "item.hashCode() = " + item.hashCode());
					// Both the target id and each row's hashCode are logged, so a failed match can
					// be traced.
					if (item.hashCode() == idCode)
					{
						((MusicListCategoryItem) item).musicInfo.status = null;
					}

				}								
			}
		}
		else if (event.equals("com.telvefen.ddmusic.music.MUSIC_DOWNLOADING"))
		{
			Logger.debug("MusicSearchListViewActivity", "are you loading");
			// A missing MUSIC_ID reads as 0, which passes the check, as in the other Bundle-based
			// branches.
			int id = intent.getExtras().getInt("MUSIC_ID");
			if (id > -1)
			{
				for (IListItem item : items)
				{				
					// Marks matching rows as downloading until a downloaded, failed or cancelled
					// event replaces the status.
					if (item.hashCode() == id)
					{
						((MusicListCategoryItem) item).musicInfo.status = MusicStatus.DOWNLOADING.getLabel();
					}
				}								
			}
		}
	}
}
