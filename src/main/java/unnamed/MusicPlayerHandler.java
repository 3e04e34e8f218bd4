/*
 * Runs the music player screen's message loop, reading and writing MusicPlayerActivity's fields
 * directly and calling its remote play service, whose RemoteExceptions are printed and otherwise
 * ignored. Codes 0 to 8 cover the progress and lyric display, playback commands, favourites and
 * track deletion; 101 and 102 stop playback or start a category on a new thread; 1000 to 1004
 * switch which content view is visible; 2001 to 2006 handle playlists, play mode and scanning;
 * 10001 to 10008 mask panels and open dialogs. Some cases post follow-up codes through
 * activity.uiHandler, as 2003 does with 10003.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.player.ScannerService;

public class MusicPlayerHandler extends Handler {
  
  /**
   * Scroll view height used for the last lyric layout; a different height forces the layout to be
   * redone on the next progress tick.
   */
  int lastHeight = 0;
  final MusicPlayerActivity activity;

  public MusicPlayerHandler(MusicPlayerActivity musicPlayerActivity) {
    this.activity = musicPlayerActivity;
  }

  @Override
  public void handleMessage(Message msg) {
    switch(msg.what){
    case 0:
      // Progress tick: nothing happens unless a progress thread exists and is running. While the
      // user is seeking, the time labels, seek bar and loading text are left alone, but the lyric
      // view still follows the position.
      if(activity.progressThread != null){
        if(activity.progressThread.running){
          if(!activity.isSeeking){
            // The integer division truncates, so 215000 formats as 215 and 1999 as 1.
            activity.durationText.setText(MusicPlayerActivity.formatTime(activity.progressThread.duration/1000));
            activity.pendingText.setText(MusicPlayerActivity.formatTime(activity.progressThread.position/1000));
            activity.seekBar.setMax(activity.progressThread.duration);
            activity.seekBar.setProgress(activity.progressThread.position);
  
            // Below 99 the button shows the loading text with the buffer percentage, e.g. 45 gives
            // the MusicLoading string with the song label and 45; at 99 or more the button text is
            // left as it was.
            if(activity.progressThread.bufferProgress < 99){
              try {
                SongInfo song = activity.playService.getCurrentTrack();
                if(song != null){
                  String label = activity.getString(R.string.text_play_song,song.toString());
                  activity.btnGoBack.setText(activity.getString(R.string.MusicLoading, label, activity.progressThread.bufferProgress));
                }
              } catch (RemoteException e) {
                e.printStackTrace();
              }
            }
          }
          if(activity.lyricScroll.getVisibility()==View.VISIBLE){
            // The lyric layout is rebuilt when no lines are laid out yet or the scroll height
            // changed; half the scroll height is passed, so a height of 600 gives 300.
            if(activity.lyricTask.getCount() == 0 || lastHeight != activity.lyricScroll.getHeight()){
              lastHeight = activity.lyricScroll.getHeight();
              activity.lyricTask.layout(activity.lyricView.getHeight(), activity.lyricView.getLineHeight(), activity.lyricScroll.getHeight()>>1);
            }
            activity.updateProgress(activity.progressThread.position, activity.progressThread.duration, false);
          }
        }
      }
      break;
    case 1: // update to favourite
      if(activity.collectPanel != null){
        Logger.debug("MusicPlayer", "update favourite list finish.");
        activity.collectAdapter.notifyDataSetChanged();
        activity.collectListView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
        activity.loadPlayLists();
      }
      break;
    case 2: //play
      if(activity.playService != null){
        try {
          // The check compares array references, so any playlist array from the service that is
          // not the same object as playListSongs triggers savePlayList, even with equal contents.
          if(activity.playService.getPlaylist()!=activity.playListSongs){
            activity.savePlayList();
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        int index = msg.arg1;
        activity.playIndex(index,true);
      }
      break;
    case 3: // pause
      if(activity.playService != null){
        try {
          activity.playService.pause();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;

    case 4:
      if(activity.playService != null){
        try {
          activity.playService.playPrevious();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;
    case 5: //delete track
      if(activity.playListSongs != null){
        int position = msg.arg1;
        // Positions outside the song array are ignored. The song is deleted from the table by its
        // songId, the database closed, and the playlist then reopened and redrawn while the array
        // lock is held.
        if(position>-1 && position < activity.playListSongs.length){
          synchronized (activity.playListSongs) {
            SQLiteDatabase db = activity.dbHelper.getWritableDb();
            MusicTable.deleteById(db, activity.playListSongs[position].songId);
            
            db.close();
            
            activity.openPlayList(activity.playListId, false);
            activity.refreshPlayListView();
          }
        }
      }
      break;
    case 6: // load lyric success
      if(activity.playService != null){
        int id = msg.arg1;
        try {
          // A lyric result is applied only when arg1 matches the songId of the current track.
          // Results for any other song are dropped.
          if(activity.lyricTask != null && activity.playService.getCurrentTrack().songId == id){
            activity.lyricView.setLyrics(activity.lyricTask);
            activity.updateProgress(activity.playService.getPosition(), activity.playService.getDuration(), true);
            activity.lyricScroll.setVisibility(View.VISIBLE);
            activity.lrcLoading.setVisibility(View.GONE);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;
    case 7: // load lyric is fail
      if(activity.playService != null){
        int id = msg.arg1;
        try {
          // A failure result hides the loader and shows the not-found view only when arg1 matches
          // the current track's songId.
          if(activity.playService.getCurrentTrack().songId == id){
            activity.lrcLoading.setVisibility(View.GONE);
            activity.lrcNotFound.setVisibility(View.VISIBLE);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;
  
    case 8: // no sdcard
      Toast.makeText(activity, R.string.msg_error_no_sdcard, Toast.LENGTH_SHORT).show();
      break;
  
    case 101:
      if(activity.playService != null){
        try {
          activity.playService.stop();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break; 
  
    case 102:
      Logger.info("MusicPlayer", "play index");
      if(activity.playService != null){
        Logger.info("MusicPlayer", "service != null");
        // currentIndex is stored before the lookup, so it changes even if the lookup or cast then
        // throws.
        activity.currentIndex = msg.arg1;
        // currentIndex indexes currentList, and that element must be a MusicListCategoryItem.
        MusicListCategoryItem category = (MusicListCategoryItem) activity.currentList.get(activity.currentIndex);
        // The category is played on a new thread by SongPlayRunnable, off the handler's thread.
        SongPlayRunnable play = new SongPlayRunnable(activity, category);
        new Thread(play).start();
      }
      break; 
      
    case 401:
      Toast.makeText(activity, R.string.unconnect_the_servers, Toast.LENGTH_LONG).show();
      break;
      
    // Codes 1000 to 1004 each pick one content view to show and hide the others: 1000 the search
    // button, 1001 the special view, 1002 the song list, 1003 the search view after showSpecial,
    // 1004 the expandable list. Each view is null-checked, so views not yet created are skipped,
    // and only 1001 touches collectView.
    case 1000:
      if(activity.searchButton != null){
        activity.searchButton.setVisibility(View.VISIBLE);
      }
      if(activity.expandListView != null){
        activity.expandListView.setVisibility(View.GONE);
      }
      if(activity.songListView != null){
        activity.songListView.setVisibility(View.GONE);
      }
      if(activity.searchView != null){
        activity.searchView.setVisibility(View.GONE);
      }
      if(activity.specialView != null){
        activity.specialView.setVisibility(View.GONE);
      }
      break;   
    case 1001:
      if(activity.searchButton != null){
        activity.searchButton.setVisibility(View.GONE);
      }
      if(activity.expandListView != null){
        activity.expandListView.setVisibility(View.GONE);
      }
      if(activity.songListView != null){
        activity.songListView.setVisibility(View.GONE);
      }
      if(activity.searchView != null){
        activity.searchView.setVisibility(View.GONE);
      }  
      if(activity.specialView != null){
        activity.specialView.setVisibility(View.VISIBLE);
      }
  
      if(activity.collectView != null){
        activity.collectView.setVisibility(View.GONE);
      }
      break;    
    case 1002:
      if(activity.searchButton != null){
        activity.searchButton.setVisibility(View.GONE);
      }
      if(activity.expandListView != null){
        activity.expandListView.setVisibility(View.GONE);
      }
      if(activity.songListView != null){
        activity.songListView.setVisibility(View.VISIBLE);
      }
      if(activity.searchView != null){
        activity.searchView.setVisibility(View.GONE);
      }   
      if(activity.specialView != null){
        activity.specialView.setVisibility(View.GONE);
      }
      break;  
    case 1003:
      activity.showSpecial(activity.currentSpecial);
      if(activity.searchButton != null){
        activity.searchButton.setVisibility(View.GONE);
      }
      if(activity.expandListView != null){
        activity.expandListView.setVisibility(View.GONE);
      }
      if(activity.songListView != null){
        activity.songListView.setVisibility(View.GONE);
      }
      if(activity.searchView != null){
        activity.searchView.setVisibility(View.VISIBLE);
      }   
      if(activity.specialView != null){
        activity.specialView.setVisibility(View.GONE);
      }
      break;
    case 1004:
      if(activity.searchButton != null){
        activity.searchButton.setVisibility(View.GONE);
      }
      if(activity.expandListView != null){
        activity.expandListView.setVisibility(View.VISIBLE);
      }
      if(activity.songListView != null){
        activity.songListView.setVisibility(View.GONE);
      }
      if(activity.searchView != null){
        activity.searchView.setVisibility(View.GONE);
      }
      if(activity.specialView != null){
        activity.specialView.setVisibility(View.GONE);
      }
      break;
    case 2001: // apply playlist and play from the start
      // msg.obj must be a PlaylistInfo. The playlist is applied and saved, the service stopped,
      // and playback restarted at index 0 only when the service reports a non-empty playlist.
      final PlaylistInfo listInfo = (PlaylistInfo) msg.obj;
      activity.applyPlayListItem(listInfo);
      activity.savePlayList();
      if (activity.playService != null) {
        try {
          activity.playService.stop();
          SongInfo[] playList = activity.playService.getPlaylist();
          if(playList != null && playList.length > 0){
            activity.playIndex(0, true);
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;
      
    case 2002: // playlist name dialog
      // The rename dialog starts with the playlist's current title; RenamePlaylistListener
      // receives this handler, the text field and the PlaylistInfo.
      final PlaylistInfo musicRenamed = (PlaylistInfo) msg.obj;
      AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
      dialog.setMessage(R.string.title_create_playlist);
      LayoutInflater inflater = activity.getLayoutInflater();
      View view = inflater.inflate(R.layout.dialog_create_playlist, null);
      EditText title = (EditText)view.findViewById(R.id.dialogText);
      title.setText(musicRenamed.title);
      dialog.setCustomView(view);
      dialog.setPositiveButton(R.string.dialog_okbtn, new RenamePlaylistListener(this, title, musicRenamed));
      dialog.setNegativeButton(R.string.dialog_closebtn, null);
      dialog.show();
      break;
    case 2003: // delete playlist
      PlaylistInfo musicDeleted = (PlaylistInfo) msg.obj;
      // The delete runs under the dbHelper lock and closes the helper afterwards; message 10003
      // then reloads the playlists.
      synchronized (activity.dbHelper) {
        SQLiteDatabase db = activity.dbHelper.getWritableDb();
        MusicListDao.deleteById(db, musicDeleted.id);
        
        activity.dbHelper.close();
      }
      activity.uiHandler.sendEmptyMessage(10003);
      break;
    case 2005: //change play mode
      // arg1 maps to a play mode and icon: 2 sets mode 0 with true and the random icon, 0 sets
      // mode 1 with the list icon, 1 sets mode 0 with the normal icon, and 3 sets mode 2 with the
      // single-track icon. Other values change nothing, but refreshPlayState still runs.
      int which = msg.arg1;
      
      if(which == 2){
        activity.setPlayMode(0, true);
        activity.btnMode.setImageResource(R.drawable.music_mode_random);
      }else if(which == 0){
        activity.setPlayMode(1, false);
        activity.btnMode.setImageResource(R.drawable.music_mode_list);
      }else if(which == 1){
        activity.setPlayMode(0, false);
        activity.btnMode.setImageResource(R.drawable.music_mode_normal);
      }else if(which == 3){
        activity.setPlayMode(2, false);
        activity.btnMode.setImageResource(R.drawable.music_mode_one);
      }
      activity.refreshPlayState();
      break;
      
    case 2006: // scan into playlist
      which = msg.arg1;
      // arg1 is offset by one into playListItems, so arg1 0 selects the item at index 1; the
      // item's songId is sent to ScannerService as the target playlist.
      final MusicPlaylistItem mi = activity.playListItems.get(which+1);
      // Dismissing first means a waiting dialog already showing is replaced rather than stacked.
      activity.dismissWaitingDialog();
      activity.showWaitingDialog();
      Intent intent = new Intent(activity, ScannerService.class);
      intent.setAction("comledian.ddmusic.player.SCAN_TO");
      intent.putExtra("comledian.ddmusic.player.PLAYLIST", mi.songId);
      activity.startService(intent);
      break;
      
    case 10001:  //mask
      // Masking disables the lyric scroll and takes focus away from the playlist, menu and
      // favourites panels; 10002 restores all four.
      activity.lyricScroll.setEnabled(false);
      activity.playListPanel.setFocusable(false);
      activity.menuPanel.setFocusable(false);
      activity.collectListView.setFocusable(false);
  
      // Header entry 3 (menu) stays selected until message 10002 replaces it.
      activity.headerMenu.setSelectedPosition(3);
      break;
    case 10002: //unmask
      activity.lyricScroll.setEnabled(true);
      activity.playListPanel.setFocusable(true);
      activity.menuPanel.setFocusable(true);
      activity.collectListView.setFocusable(true);
      // Workspace screens 0, 1 and 2 restore the matching header entry. Any other screen leaves
      // entry 3 selected.
      if(activity.workspace.getCurrentScreen() == 1){
        activity.headerMenu.setSelectedPosition(1);
      }else if(activity.workspace.getCurrentScreen() == 0){
        activity.headerMenu.setSelectedPosition(0);
      }else if(activity.workspace.getCurrentScreen() == 2){
        activity.headerMenu.setSelectedPosition(2);
      }
      break;
    case 10003: //update play list
      activity.loadPlayLists();
      break;
    case 10004:
      try {
        activity.showLyricSearchDialog();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
      break;
    case 10005:  // play mode dialog
      DialogFactory.createPlayModeDialog(activity, activity.uiHandler).show();
      break;
      
    case 10006:
      activity.setRingtone();
      break;
      
    case 10007:  // set close time
      if(activity.playService != null){
        try {
          // Any value other than -1 counts as an active close time. Cancelling passes -1 to
          // scheduleClose.
          if(activity.playService.getScheduledTime() != -1){
            activity.playService.scheduleClose(-1L);
            Toast.makeText(activity, R.string.msg_cancel_closetime, Toast.LENGTH_SHORT).show();
          }else{
            
          AlertDialogBuilder timeDialog = new AlertDialogBuilder(activity);
          timeDialog.setMessage(R.string.title_set_clostime);
          LayoutInflater timeInflater = activity.getLayoutInflater();
          View timeView = timeInflater.inflate(R.layout.dialog_setclosetime, null);
          TextView timeText = (TextView)timeView.findViewById(R.id.dialogText);
          // The close-time field starts at 30 and selects its text on focus, so typing replaces
          // the default; CloseTimeListener receives this handler and the field.
          timeText.setText("30");
          timeText.setSelectAllOnFocus(true);
          timeDialog.setCustomView(timeView);
          timeDialog.setPositiveButton(R.string.dialog_okbtn, new CloseTimeListener(this,timeText));
          timeDialog.setNegativeButton(R.string.dialog_closebtn, null);
          
          timeDialog.show();
  
          }
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      break;
    
    case 10008:  // scan list
      // toArray with a zero-length array returns a new array sized to the playlist item count,
      // which the scanner dialog lists.
      MusicPlaylistItem playlistItems[] = activity.playListItems.toArray(new MusicPlaylistItem[0]);
      DialogFactory.createScannerDialog(activity, activity.uiHandler, playlistItems).show();
      break;
    }
  }
}
