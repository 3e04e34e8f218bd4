package com.telvefen.ddmusic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.ddmusic.customerview.HeaderMenu;
import com.telvefen.ddmusic.customerview.LyricView;
import com.telvefen.ddmusic.customerview.VerticalSeekBar;
import com.telvefen.ddmusic.customerview.Workspace;
import com.telvefen.ddmusic.player.IPlayService;
import com.telvefen.ddmusic.player.MusicService;
import com.telvefen.ddmusic.player.PlayService;

import java.util.ArrayList;

import unnamed.DownloadManager;
import unnamed.HeaderMenuClickListener;
import unnamed.LocalMusicInfo2;
import unnamed.Logger;
import unnamed.MarketMusicControl;
import unnamed.MediaProgressThread;
import unnamed.MenuBarItem;
import unnamed.MusicInfo;
import unnamed.MusicItem;
import unnamed.MusicPlayerHandler;
import unnamed.MusicPlayerReceiver;
import unnamed.MusicPlayerResultHandler;
import unnamed.MusicPlaylistItem;
import unnamed.PlayServiceConnection;
import unnamed.PrefsHelper;
import unnamed.RegisterCallbackThread;
import unnamed.SongInfo;
import unnamed.StoreDatabase;
import unnamed.VolumeSeekListener;

/**
 * The app's main screen: a header bar over a workspace of pages (0 player, 1 playlists, 2 online)
 * and the popup menu. It binds PlayService, and the player page follows its EVENT_* broadcasts.
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
                SeekBar.OnSeekBarChangeListener, Workspace.OnScreenChangeListener {

    // what of the error message the loading tasks send to mainHandler
    private static int lastCount = 0;

    public IPlayService  playService;
    private PlayServiceConnection playConnection;
    private MusicPlayerReceiver playReceiver;
    // the launch intent, applied once the service is bound
    private Intent        pendingIntent;

    public Handler       uiHandler;
    public Handler       mainHandler          = new MusicPlayerResultHandler(this);
    // the progress thread: duration, position and buffer percent for message 0
    public MediaProgressThread mediaState;
    public boolean       isSeeking            = false;

    public HeaderMenu    headerMenu;
    public Workspace     workspace;
    public View          menuPanel;

    // player page
    public View          playPanel;
    public TextView      btnGoBack;
    public TextView      durationText;
    public TextView      pendingText;
    public SeekBar       seekBar;
    public ImageButton   btnMode;
    private ImageButton  btnPlay;
    private ImageView    btnVolume;
    private VerticalSeekBar volumeBar;
    private AudioManager audioManager;

    // lyrics
    public LyricView     lyricView;
    public ScrollView    lyricScroll;
    public View          lrcLoading;
    public View          lrcNotFound;
    public DownloadManager lyricTask;

    // playlists and favourites
    public View          playListPanel;
    public SongInfo[]    playListSongs;
    public int           playListId           = 1;
    public ArrayList<MusicPlaylistItem> playListItems = new ArrayList<MusicPlaylistItem>();
    public StoreDatabase dbHelper;
    public View          collectPanel;
    public View          collectView;
    public View          loadingView;
    public ListView      collectListView;
    public BaseAdapter   collectAdapter;
    public ArrayList     currentList;
    public int           currentIndex;

    // online catalogue
    public View          progressBar;
    public View          searchButton;
    public View          searchView;
    public View          specialId;
    public ExpandableListView expandListView;
    public ListView      songListView;
    public MusicItem     currentSpecial;

    public static int getLastCount() {
        return lastCount;
    }

    public static IPlayService getPlayService(MusicPlayerActivity activity) {
        return activity.playService;
    }

    public static IPlayService setPlayService(MusicPlayerActivity activity, IPlayService playService) {
        activity.playService = playService;
        return playService;
    }

    public static Handler getUiHandler(MusicPlayerActivity activity) {
        return activity.uiHandler;
    }

    public static View getPlayPanel(MusicPlayerActivity activity) {
        return activity.playPanel;
    }

    public static ImageView getBtnVolume(MusicPlayerActivity activity) {
        return activity.btnVolume;
    }

    public static AudioManager getAudioManager(MusicPlayerActivity activity) {
        return activity.audioManager;
    }

    public static LyricView getLyricView(MusicPlayerActivity activity) {
        return activity.lyricView;
    }

    public static ScrollView getLyricScroll(MusicPlayerActivity activity) {
        return activity.lyricScroll;
    }

    public static View getLrcLoading(MusicPlayerActivity activity) {
        return activity.lrcLoading;
    }

    public static View getLrcNotFound(MusicPlayerActivity activity) {
        return activity.lrcNotFound;
    }

    public static DownloadManager getLyricTask(MusicPlayerActivity activity) {
        return activity.lyricTask;
    }

    public static DownloadManager setLyricTask(MusicPlayerActivity activity, DownloadManager lyricTask) {
        activity.lyricTask = lyricTask;
        return lyricTask;
    }

    public static Workspace getWorkspace(MusicPlayerActivity activity) {
        return activity.workspace;
    }

    public static HeaderMenu getHeaderMenu(MusicPlayerActivity activity) {
        return activity.headerMenu;
    }

    public static View getMenuPanel(MusicPlayerActivity activity) {
        return activity.menuPanel;
    }

    public static View getPlayListPanel(MusicPlayerActivity activity) {
        return activity.playListPanel;
    }

    public static SongInfo[] getPlayListSongs(MusicPlayerActivity activity) {
        return activity.playListSongs;
    }

    public static int getPlayListId(MusicPlayerActivity activity) {
        return activity.playListId;
    }

    public static View getProgressBar(MusicPlayerActivity activity) {
        return activity.progressBar;
    }

    public static void openPlayListDetail(MusicPlayerActivity activity, int listId, boolean refresh) {
        activity.openPlayList(listId, refresh);
    }

    public static void applyPendingIntentFor(MusicPlayerActivity activity) {
        activity.applyPendingIntent();
    }

    public static void refreshPlayStateFor(MusicPlayerActivity activity) {
        activity.refreshPlayStateFor();
    }

    public static void handleBroadcast(MusicPlayerActivity activity, Intent intent, String action) {
        activity.handleBroadcast(intent, action);
    }

    /**
     * Shows page tab of the workspace; the header and the menu set follow through
     * onScreenChanged.
     */
    public static void setCurrentTab(MusicPlayerActivity activity, int tab) {
        activity.workspace.setCurrentScreen(tab);
    }

    public static void openPageFor(MusicPlayerActivity activity, int page) {
        activity.openPage(page);
    }

    /**
     * Seconds as mm:ss, e.g. 215 gives "03:35".
     */
    public static String formatTime(long seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);
        // The same handler serves the helpers (uiHandler) and BaseActivity's popup menu.
        uiHandler = new MusicPlayerHandler(this);
        setUiHandler(uiHandler);
        setShowExitDialog(true);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        dbHelper = new StoreDatabase(this);

        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setOnScreenChangeListener(this);
        playPanel = findViewById(R.id.playPanel);
        playListPanel = findViewById(R.id.playListPanel);
        collectListView = (ListView) findViewById(R.id.collectListView);
        btnGoBack = (TextView) findViewById(R.id.btnGoBack);
        durationText = (TextView) findViewById(R.id.durationText);
        pendingText = (TextView) findViewById(R.id.pendingText);
        seekBar = (SeekBar) findViewById(R.id.playSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(this);
        lyricScroll = (ScrollView) findViewById(R.id.lyricScroll);
        lyricView = (LyricView) findViewById(R.id.lyricView);
        lrcLoading = findViewById(R.id.lrcLoading);
        lrcNotFound = findViewById(R.id.lrcNotFound);

        btnMode = (ImageButton) findViewById(R.id.btnMode);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnMode.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        showModeIcon();

        // The bar's range is the music stream's, so its progress is the volume index.
        btnVolume = (ImageView) findViewById(R.id.btnVolume);
        volumeBar = (VerticalSeekBar) findViewById(R.id.volumeBar);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        initHeaderMenu();
        openPage(3);

        playReceiver = new MusicPlayerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvefen.ddmusic.music.EVENT_START");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_PAUSE");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_PREV");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_NEXT");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_STOP");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_END_PLAY");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_ERROR");
        filter.addAction("com.telvefen.ddmusic.music.EVENT_DESTROYED");
        // The events come from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playReceiver, filter);
        }

        pendingIntent = getIntent();
        playConnection = new PlayServiceConnection(this);
        bindService(new Intent(this, PlayService.class), playConnection, BIND_AUTO_CREATE);
        // The service is both bound and started, so playback can outlive the binding.
        startService(new Intent(this, MusicService.class));
    }

    /**
     * Four entries, player, playlists, online and menu, with equal spacers around them.
     */
    private void initHeaderMenu() {
        headerMenu = (HeaderMenu) findViewById(R.id.appHeaderMenu);
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_media_play,
                        android.R.drawable.ic_media_play, R.string.tab_player, 0.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_agenda,
                        android.R.drawable.ic_menu_agenda, R.string.tab_playlist, 0.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_search,
                        android.R.drawable.ic_menu_search, R.string.tab_online, 0.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_more,
                        android.R.drawable.ic_menu_more, R.string.tab_menu, 0.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.setOnItemClickListener(new HeaderMenuClickListener(this));
        headerMenu.setSelectedPosition(0);
    }

    /**
     * Page 3 is the popup menu panel laid over the pages.
     */
    private void openPage(int page) {
        if (page == 3 && menuPanel == null) {
            menuPanel = findViewById(R.id.menuPanel);
            attachMenuPopup(menuPanel);
            showMenuFor(workspace.getCurrentScreen());
        }
    }

    /**
     * The menu set follows the page: the player gets the song entries (lyric search, play mode,
     * ringtone), the playlists page the new-playlist entry, and the online page the player set, or
     * the login set while nobody is logged in.
     */
    private void showMenuFor(int page) {
        if (menuPopup == null) {
            return;
        }
        if (page == 1) {
            menuPopup.showNewPlaylistMenu();
        } else if (page == 2) {
            if ("".equals(PrefsHelper.getStringPref(this, "login_username"))) {
                menuPopup.showLoggedOutMenu();
            } else {
                menuPopup.showPlayerMenu();
            }
        } else {
            menuPopup.showSearchMenu();
        }
    }

    // Keeps the header selection and the menu set in step with a swipe.
    @Override
    public void onScreenChanged(int currentScreen, int newScreen) {
        headerMenu.setSelectedPosition(newScreen);
        showMenuFor(newScreen);
    }

    /**
     * Plays the song named by an action_music_play intent (data_music_play_id is its music_info
     * id) and shows the player page. Runs when the service is bound.
     */
    private void applyPendingIntent() {
        Intent intent = pendingIntent;
        pendingIntent = null;
        startProgress();
        if (intent == null || !"action_music_play".equals(intent.getAction())) {
            return;
        }
        setCurrentTab(this, 0);
        int id = intent.getIntExtra("data_music_play_id", -1);
        if (id > -1) {
            dbHelper.getWritableDb();
            LocalMusicInfo2 info = dbHelper.getMusicInfo(id);
            dbHelper.close();
            if (info != null) {
                new RegisterCallbackThread(this, new SongInfo(info)).start();
            }
        }
    }

    /**
     * Shows the current song and the play or pause button for the service's state.
     */
    public void refreshPlayStateFor() {
        if (playService == null) {
            return;
        }
        try {
            SongInfo song = playService.getCurrentTrack();
            int state = playService.getPlaybackState();
            btnGoBack.setText(song != null ? getString(R.string.text_play_song, song.toString()) : "");
            if (state == 1000 || state == 1005) {
                btnPlay.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                btnPlay.setImageResource(android.R.drawable.ic_media_play);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void handleBroadcast(Intent intent, String action) {
        Logger.verbose("MusicPlayer", "event: " + action);
        if (action.equals("com.telvefen.ddmusic.music.EVENT_DESTROYED")) {
            exit();
        } else {
            refreshPlayStateFor();
        }
    }

    /**
     * Unlike onDestroy, this also stops MusicService, so PlayService ends with the last binding.
     */
    private void exit() {
        stopProgress();
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            playReceiver = null;
        }
        if (playConnection != null) {
            stopService(new Intent(this, MusicService.class));
            unbindService(playConnection);
            playService = null;
            playConnection = null;
        }
        finish();
    }

    private void startProgress() {
        if (playService != null && (mediaState == null || !mediaState.isAlive() || !mediaState.running)) {
            mediaState = new MediaProgressThread(this);
            mediaState.start();
        }
    }

    private void stopProgress() {
        if (mediaState != null) {
            mediaState.running = false;
        }
    }

    /**
     * Selects entry index of the service's playlist and, with start, plays it. The player is
     * stopped first, so a paused song is not resumed instead.
     */
    public void playIndex(int index, boolean start) {
        if (playService == null) {
            return;
        }
        try {
            playService.stop();
            playService.playAt(index);
            if (start) {
                playService.resume();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the open playlist to the service.
     */
    public void savePlayList() {
        if (playService != null) {
            try {
                playService.setPlaylist(playListSongs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * repeatMode 0 stops at the end, 1 wraps, 2 repeats one song. Stored as prefs playMode
     * "1"/"2"/"3" and randomMode "0"/"1", which PlayServiceConnection reads back.
     */
    public void setRandomMode(int repeatMode, boolean shuffle) {
        PrefsHelper.putStringPref(this, "playMode", String.valueOf(repeatMode + 1));
        PrefsHelper.putStringPref(this, "randomMode", shuffle ? "1" : "0");
        if (playService != null) {
            try {
                playService.setRepeatMode(repeatMode);
                playService.setShuffleMode(shuffle ? 1 : 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // The mode icon for the stored prefs, as message 2005 sets it.
    private void showModeIcon() {
        if ("1".equals(PrefsHelper.getStringPref(this, "randomMode"))) {
            btnMode.setImageResource(R.drawable.music_mode_random);
        } else if ("1".equals(PrefsHelper.getStringPref(this, "playMode"))) {
            btnMode.setImageResource(R.drawable.music_mode_normal);
        } else if ("3".equals(PrefsHelper.getStringPref(this, "playMode"))) {
            btnMode.setImageResource(R.drawable.music_mode_one);
        } else {
            btnMode.setImageResource(R.drawable.music_mode_list);
        }
    }

    /**
     * Makes the current song the phone's ringtone.
     */
    public void setRingtoneFor() {
        if (playService == null) {
            return;
        }
        try {
            if (MarketMusicControl.addToRingtones(this, playService.getCurrentTrack())) {
                Toast.makeText(this, R.string.msg_set_ringtone_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.msg_set_ringtone_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the lyric highlight to position (ms).
     */
    public void updateProgressFor(int position, int duration, boolean reset) {
        lyricView.setCurrentTime(position);
    }

    // Playlists page (tab 1).
    public void openPlayList(int listId, boolean refresh) {
    }

    public void refreshPlayListViewFor() {
    }

    public void loadPlayListFor() {
    }

    public void applyPlayListItemFor(MusicInfo playlist) {
    }

    // Online page (tab 2).
    public void showSpecialFor(MusicItem special) {
    }

    public void hideSearchPanel() {
    }

    public void showSearchPanel() {
    }

    // Lyric search dialog (menu entry 1).
    public void clearSearchResults() throws RemoteException {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnMode) {
            uiHandler.sendEmptyMessage(10005);
            return;
        }
        if (playService == null) {
            return;
        }
        try {
            if (id == R.id.btnPlay) {
                int state = playService.getPlaybackState();
                if (state == 1000 || state == 1005) {
                    playService.pause();
                } else if (playService.getCurrentTrack() == null && playService.getPlaylistSize() > 0) {
                    playIndex(0, true);
                } else {
                    playService.resume();
                }
            } else if (id == R.id.btnPrev) {
                playService.playPrevious();
            } else if (id == R.id.btnNext) {
                playService.playNext();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // A drag on the seek bar must not page the workspace.
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    // While the thumb is held, message 0 leaves the seek bar and time labels alone.
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (playService != null) {
            try {
                playService.seekToPosition(bar.getProgress());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        isSeeking = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pendingIntent = intent;
        if (playService != null) {
            applyPendingIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startProgress();
        refreshPlayStateFor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopProgress();
    }

    /**
     * Only unbinds and unregisters; the music keeps playing through MusicService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgress();
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            playReceiver = null;
        }
        if (playConnection != null) {
            unbindService(playConnection);
            playService = null;
            playConnection = null;
        }
    }
}
