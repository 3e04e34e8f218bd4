package com.telvefen.ddmusic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.CategoryListAdapter;
import unnamed.CollectSyncRunnable;
import unnamed.LyricSearchListener;
import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.LyricLoader;
import unnamed.FavouriteThread;
import unnamed.FetchPlaylistTask;
import unnamed.GenericItemAdapter;
import unnamed.HeaderMenuClickListener;
import unnamed.JsonUtils;
import unnamed.ListLoadTask;
import unnamed.TopListLoadTask;
import unnamed.OnlineMusicInfo;
import unnamed.Logger;
import unnamed.MarketMusicControl;
import unnamed.MediaProgressThread;
import unnamed.MenuBarItem;
import unnamed.MusicExpandableAdapter;
import unnamed.PlaylistInfo;
import unnamed.MusicItem;
import unnamed.PlaylistSongAdapter;
import unnamed.MusicListAdapter;
import unnamed.MusicListCategoryItem;
import unnamed.MusicListDao;
import unnamed.MusicListItemClickListener;
import unnamed.MusicListItemLongClickListener;
import unnamed.MusicPlayerEndScrollListener;
import unnamed.MusicPlayerHandler;
import unnamed.MusicPlayerLoadMoreListener;
import unnamed.MusicPlayerLoadThread;
import unnamed.MusicPlayerLoginRunnable;
import unnamed.MusicPlayerPageScrollListener;
import unnamed.MusicPlayerReceiver;
import unnamed.MusicPlayerResultHandler;
import unnamed.MusicPlaylistItem;
import unnamed.MusicSearchReceiver;
import unnamed.MusicTable;
import unnamed.NetworkUtils;
import unnamed.PlayServiceConnection;
import unnamed.PlaylistItemClickListener;
import unnamed.KeywordLoadTask;
import unnamed.PrefsHelper;
import unnamed.PlaySongThread;
import unnamed.SongInfo;
import unnamed.SpecialInfoListItem;
import unnamed.StoreDatabase;
import unnamed.SubjectListItem;
import unnamed.VolumeSeekListener;

/**
 * The app's main screen: a header bar over a workspace of pages (0 player, 1 playlists, 2 online)
 * and the popup menu. It binds PlayService, and the player page follows its EVENT_* broadcasts.
 */
public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
                SeekBar.OnSeekBarChangeListener, Workspace.OnScreenChangeListener {

    // what of the error message the loading tasks send to mainHandler
    private static int errorWhat = 0;

    public IPlayService  playService;
    private PlayServiceConnection playConnection;
    private MusicPlayerReceiver playReceiver;
    // the launch intent, applied once the service is bound
    private Intent        pendingIntent;

    public Handler       uiHandler;
    public Handler       mainHandler          = new MusicPlayerResultHandler(this);
    // the progress thread: duration, position and buffer percent for message 0
    public MediaProgressThread progressThread;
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
    public LyricLoader lyricTask;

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
    public View          specialView;
    public ExpandableListView expandListView;
    public ListView      songListView;
    public MusicItem     currentSpecial;

    public static int getErrorWhat() {
        return errorWhat;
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

    public static LyricLoader getLyricTask(MusicPlayerActivity activity) {
        return activity.lyricTask;
    }

    public static LyricLoader setLyricTask(MusicPlayerActivity activity, LyricLoader lyricTask) {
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
        activity.refreshPlayState();
    }

    public static void handleBroadcast(MusicPlayerActivity activity, Intent intent, String action) {
        activity.handleBroadcast(intent, action);
    }

    /**
     * Shows page tab of the workspace; the header and the menu set follow through
     * onScreenChanged.
     */
    public static void setCurrentTab(MusicPlayerActivity activity, int tab) {
        if (tab == 4) {
            activity.showFavourites();
            return;
        }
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
        initOnlinePage();
        openPage(3);
        initPlayLists();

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
        filter.addAction("com.telvefen.ddmusic.player.SCANNER_FINISH");
        filter.addAction("com.telvefen.ddle.music.COLLECT_INSERT");
        filter.addAction("com.telvefen.ddle.music.COLLECT_DELETE");
        filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.Downloaded");
        filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail");
        filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.DownloadCancel");
        filter.addAction("com.telvefen.ddmusic.music.MUSIC_DOWNLOADING");
        filter.addAction("com.telvefen.ddmusic.music.MUSIC_DELETE");
        // The events come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
                        android.R.drawable.ic_media_play, R.string.tab_player, 1.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_agenda,
                        android.R.drawable.ic_menu_agenda, R.string.tab_playlist, 1.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_search,
                        android.R.drawable.ic_menu_search, R.string.tab_online, 1.0f));
        headerMenu.addSpacer(1.0f);
        headerMenu.addItem(new MenuBarItem(headerMenu, android.R.drawable.ic_menu_more,
                        android.R.drawable.ic_menu_more, R.string.tab_menu, 1.0f));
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
     * ringtone), the playlists page the new-playlist entry, and the online page the set with the
     * account entry (Login, which forwards a logged-in user to the account centre).
     */
    private void showMenuFor(int page) {
        if (menuPopup == null) {
            return;
        }
        if (page == 1) {
            menuPopup.showNewPlaylistMenu();
        } else if (page == 2) {
            menuPopup.showLoggedOutMenu();
        } else {
            menuPopup.showSearchMenu();
        }
    }

    // Keeps the header selection and the menu set in step with a swipe.
    @Override
    public void onScreenChanged(int currentScreen, int newScreen) {
        headerMenu.setSelectedPosition(newScreen);
        showMenuFor(newScreen);
        if (newScreen == 2) {
            showOnlinePage();
        }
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
            OnlineMusicInfo info = dbHelper.getMusicInfo(id);
            dbHelper.close();
            if (info != null) {
                new PlaySongThread(this, new SongInfo(info)).start();
            }
        }
    }

    /**
     * Shows the current song and the play or pause button for the service's state.
     */
    public void refreshPlayState() {
        if (playService == null) {
            return;
        }
        try {
            SongInfo song = playService.getCurrentTrack();
            showLyricFor(song);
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
            // the online and favourites rows follow downloads and collects as the search screen's do
            MusicSearchReceiver.updateItems(songItems, intent);
            MusicSearchReceiver.updateItems(searchSongs, intent);
            MusicSearchReceiver.updateItems(collectSongs, intent);
            refreshPlayState();
            refreshListsFor(action);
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
        if (playService != null && (progressThread == null || !progressThread.isAlive() || !progressThread.running)) {
            progressThread = new MediaProgressThread(this);
            progressThread.start();
        }
    }

    private void stopProgress() {
        if (progressThread != null) {
            progressThread.running = false;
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
    public void setPlayMode(int repeatMode, boolean shuffle) {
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
    public void setRingtone() {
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
    public void updateProgress(int position, int duration, boolean reset) {
        lyricView.setCurrentTime(position);
        // The current line comes to the middle: at once for a new lyric (reset), smoothly while it plays.
        int lineY = lyricTask != null ? lyricTask.getPosition(position) : -1;
        if (lineY > -1) {
            if (reset) {
                lyricScroll.scrollTo(0, lineY);
            } else {
                lyricScroll.smoothScrollTo(0, lineY);
            }
        }
    }

    // Online page (tab 2).
    public void showSpecial(MusicItem special) {
        // one special's songs in the search panel's result list, without the search bar
        searchBar.setVisibility(View.GONE);
        clearSearch("");
        searchByKeyword(special.id, "", songPage);
    }

    // Lyric search dialog (menu entry 1).
    public void showLyricSearchDialog() throws RemoteException {
        SongInfo song = playService != null ? playService.getCurrentTrack() : null;
        if (song == null) {
            return;
        }
        // Name and artist start as the playing song's; LyricSearchListener searches for them.
        View view = getLayoutInflater().inflate(R.layout.dialog_search_lyric, null);
        EditText name = (EditText) view.findViewById(R.id.lyricName);
        EditText singer = (EditText) view.findViewById(R.id.lyricSinger);
        name.setText(song.title);
        singer.setText("<unknown>".equals(song.artist) ? "" : song.artist);
        new AlertDialogBuilder(this).setTitle(R.string.menu_search_lyric).setCustomView(view)
                .setPositiveButton(R.string.dialog_okbtn, new LyricSearchListener(this, name, singer, song))
                .setNegativeButton(R.string.dialog_closebtn, null).show();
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
        refreshPlayState();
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

    // Lyrics

    /**
     * A song that is not the one whose lyric is shown or loading gets a new lyric task, which
     * loads at once; the lyric area shows "loading" until the handler gets 6 or 7.
     */
    public void showLyricFor(SongInfo song) {
        if (song == null || (lyricTask != null && song.isSameSong(lyricTask.song))) {
            return;
        }
        lyricView.setLyrics(null);
        lyricScroll.setVisibility(View.GONE);
        lrcNotFound.setVisibility(View.GONE);
        lrcLoading.setVisibility(View.VISIBLE);
        lyricTask = new LyricLoader(song, this, uiHandler, true);
    }

    // Playlists and favourites: tab 1 shows the playlists, the songs of the open one, or the
    // favourites page (tab 4, the pseudo playlist with a negative id); also the scanner's finish.

    public static boolean favouriteBusy = false;

    public ListView      playListView;
    public BaseAdapter   playListAdapter;
    public View          songsPanel;
    public TextView      songsTitle;
    public ListView      songsListView;
    public PlaylistSongAdapter songsAdapter;
    public ArrayList<MusicListCategoryItem> collectSongs = new ArrayList<MusicListCategoryItem>();
    public volatile Thread favouriteThread;
    private Runnable     refreshRunnable      = new CollectSyncRunnable(this);
    private String       loginUsername        = "";
    private String       password             = "";
    private MediaScannerConnection mediaScanner;

    public static ArrayList<MusicPlaylistItem> getPlayListItems(MusicPlayerActivity activity) {
        return activity.playListItems;
    }

    public static StoreDatabase getDbHelper(MusicPlayerActivity activity) {
        return activity.dbHelper;
    }

    public static ArrayList<MusicListCategoryItem> getCollectSongs(MusicPlayerActivity activity) {
        return activity.collectSongs;
    }

    public static void setCurrentList(MusicPlayerActivity activity, ArrayList list) {
        activity.currentList = list;
    }

    public static void setFavouriteThread(MusicPlayerActivity activity, Thread thread) {
        activity.favouriteThread = thread;
    }

    public static Runnable getRefreshRunnable(MusicPlayerActivity activity) {
        return activity.refreshRunnable;
    }

    // The account key the store wants as "imsi": pref login_username holds it.
    public static String getImsi(MusicPlayerActivity activity) {
        return activity.loginUsername;
    }

    public static String getLoginUsername(MusicPlayerActivity activity) {
        return activity.loginUsername;
    }

    public static void setLoginUsername(MusicPlayerActivity activity, String name) {
        activity.loginUsername = name;
    }

    public static String getPassword(MusicPlayerActivity activity) {
        return activity.password;
    }

    public static void setPassword(MusicPlayerActivity activity, String password) {
        activity.password = password;
    }

    public static MediaScannerConnection getMediaScanner(MusicPlayerActivity activity) {
        return activity.mediaScanner;
    }

    /**
     * Opens the songs of a playlist row (a PlaylistInfo of music_list).
     */
    public static void openPlayListSongs(MusicPlayerActivity activity, PlaylistInfo playlist) {
        activity.openPlayList(playlist.id, true);
    }

    /**
     * Wires the playlists page, loads the playlists and the open list (the default list at
     * first, handed to the service when it binds), then syncs the favourites if logged in.
     */
    private void initPlayLists() {
        View.OnClickListener back = new View.OnClickListener() {
            public void onClick(View view) {
                showPlayLists();
            }
        };
        playListView = (ListView) findViewById(R.id.listsPlaylistView);
        playListAdapter = new MusicListAdapter(this, null, 0, uiHandler, playListItems);
        playListView.setAdapter(playListAdapter);
        playListView.setOnItemClickListener(new MusicListItemClickListener(this));
        playListView.setOnItemLongClickListener(new MusicListItemLongClickListener(this));

        songsPanel = findViewById(R.id.listsSongsPanel);
        songsTitle = (TextView) findViewById(R.id.listsSongsTitle);
        songsTitle.setOnClickListener(back);
        songsListView = (ListView) findViewById(R.id.listsSongView);
        songsAdapter = new PlaylistSongAdapter(this, playListSongs, null, 1001, uiHandler);
        songsListView.setAdapter(songsAdapter);
        songsListView.setOnItemClickListener(new PlaylistItemClickListener(this));

        collectPanel = findViewById(R.id.listsCollectPanel);
        loadingView = findViewById(R.id.listsCollectLoading);
        collectListView = (ListView) findViewById(R.id.collectListView);
        // Its rows are MusicListCategoryItem, whose buttons post 101/102 to uiHandler.
        collectAdapter = new MusicListAdapter(this, null, 1001, uiHandler, collectSongs);
        collectListView.setAdapter(collectAdapter);
        TextView collectTitle = (TextView) findViewById(R.id.listsCollectTitle);
        collectTitle.setText(getString(R.string.text_lists_back, getString(R.string.title_favourites)));
        collectTitle.setOnClickListener(back);

        loadPlayLists();
        openPlayList(playListId, false);
        new Thread(new MusicPlayerLoginRunnable(this)).start();
    }

    public void showPlayLists() {
        songsPanel.setVisibility(View.GONE);
        collectPanel.setVisibility(View.GONE);
        playListView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the songs of list listId into playListSongs (null when it has none, as the service
     * takes "no play list"); with show, the page shows them.
     */
    public void openPlayList(int listId, boolean show) {
        ArrayList songs;
        synchronized (dbHelper) {
            songs = MusicTable.queryByListId(dbHelper.getWritableDb(), listId);
            dbHelper.close();
        }
        playListId = listId;
        playListSongs = songs.isEmpty() ? null : (SongInfo[]) songs.toArray(new SongInfo[songs.size()]);
        if (show) {
            refreshPlayListView();
            playListView.setVisibility(View.GONE);
            collectPanel.setVisibility(View.GONE);
            songsPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows playListSongs, the playing one marked by the service's state.
     */
    public void refreshPlayListView() {
        songsAdapter.items = playListSongs;
        songsAdapter.playingItem = null;
        songsAdapter.playbackState = 1001;
        if (playService != null) {
            try {
                songsAdapter.playingItem = playService.getCurrentTrack();
                songsAdapter.playbackState = playService.getPlaybackState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        for (MusicPlaylistItem item : playListItems) {
            if (item.music.id == playListId) {
                songsTitle.setText(getString(R.string.text_lists_back, item.music.title));
            }
        }
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the playlists; entry 0 is the favourites, with the number of collected songs.
     */
    public void loadPlayLists() {
        ArrayList lists;
        int collected;
        synchronized (dbHelper) {
            lists = MusicListDao.queryAll(dbHelper.getWritableDb());
            collected = dbHelper.getCollectedMusicList().size();
            dbHelper.close();
        }
        playListItems.clear();
        playListItems.add(new MusicPlaylistItem(new PlaylistInfo(-1, getString(R.string.title_favourites), collected)));
        for (int i = 0; i < lists.size(); i++) {
            playListItems.add(new MusicPlaylistItem((PlaylistInfo) lists.get(i)));
        }
        playListAdapter.notifyDataSetChanged();
    }

    // The list chosen by "play" in the long-press menu becomes the open one.
    public void applyPlayListItem(PlaylistInfo playlist) {
        openPlayList(playlist.id, false);
        refreshPlayListView();
    }

    /**
     * Tab 4: the favourites page, filled by FavouriteThread from the database (message 1).
     */
    public void showFavourites() {
        workspace.setCurrentScreen(1);
        playListView.setVisibility(View.GONE);
        songsPanel.setVisibility(View.GONE);
        collectPanel.setVisibility(View.VISIBLE);
        loadFavourites();
    }

    /**
     * The list stays hidden while FavouriteThread refills collectSongs, until message 1. A load
     * already running runs once more instead (favouriteBusy).
     */
    private void loadFavourites() {
        collectListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (favouriteThread == null) {
            favouriteThread = new FavouriteThread(this);
            favouriteThread.start();
        } else {
            favouriteBusy = true;
        }
    }

    /**
     * The broadcasts besides the player's state: the scan finished (the waiting dialog closes and
     * the lists reload), a song (un)collected; player and download events mark the playing row.
     * The online rows take the player's song and state and show their updated items.
     */
    private void refreshListsFor(String action) {
        if (action.equals("com.telvefen.ddmusic.player.SCANNER_FINISH")) {
            dismissWaitingDialog();
            loadPlayLists();
            openPlayList(playListId, false);
            refreshPlayListView();
        } else if (action.startsWith("com.telvefen.ddle.music.COLLECT_")) {
            if (collectPanel.getVisibility() == View.VISIBLE) {
                loadFavourites();
            } else {
                loadPlayLists();
            }
        } else {
            refreshPlayListView();
            MusicListAdapter adapter = (MusicListAdapter) collectAdapter;
            adapter.musicInfo = songsAdapter.playingItem;
            adapter.playMode = songsAdapter.playbackState;
            adapter.notifyDataSetChanged();
        }
        SongInfo track = currentTrack();
        int state = playbackState();
        for (MusicListAdapter online : new MusicListAdapter[] { songAdapter, searchAdapter }) {
            if (online != null) {
                online.musicInfo = track;
                online.playMode = state;
                online.notifyDataSetChanged();
            }
        }
    }

    // Online tab (tab 2): top list, category tree, specials, a category's songs, keyword search

    public ListView      categoryListView;
    private CategoryListAdapter categoryAdapter;
    private ArrayList    categoryItems        = new ArrayList();
    // the top list's rows, as TopListLoadTask appends them
    private ArrayList<MusicItem> searchItems  = new ArrayList<MusicItem>();
    private boolean      topListAsked         = false;
    private boolean      searchPending        = false;
    // a view over the top list is open; BACK sends backWhat
    private boolean      detailMode           = false;
    private int          backWhat             = 1000;
    // the last category list ListLoadTask read
    private ArrayList<MusicItem> categoryResults = new ArrayList<MusicItem>();
    private MusicExpandableAdapter expandAdapter;
    private ArrayList    groupItems           = new ArrayList();
    private ArrayList    childItems           = new ArrayList();
    // the category whose songs or specials are shown
    private String       currentCategoryId    = "0";
    private MusicListAdapter songAdapter;
    private ArrayList    songItems            = new ArrayList();
    private int          songTotalPages       = 0;
    public int           songCounter          = 0;
    private boolean      searchLoading        = false;
    private View         songFooter;
    private ListView     specialListView;
    private GenericItemAdapter specialAdapter;
    private ArrayList    specialItems         = new ArrayList();
    private int          specialTotalPages    = 0;
    public int           specialCounter       = 0;
    private View         specialFooter;

    // search panel
    private EditText     searchEdit;
    private View         searchBar;
    // the panel's "loading" row
    private View         searchBarLayout;
    private AbsoluteLayout absLayout;
    private ScrollView   asbScroll;
    private ListView     resultListView;
    private MusicListAdapter searchAdapter;
    private View         resultFooter;
    private ArrayList    searchSongs          = new ArrayList();
    private int          songPage             = 1;
    private boolean      loadingMore          = false;
    private ArrayList<String> searchKeywords  = new ArrayList<String>();
    private ArrayList<String> searchHistory   = new ArrayList<String>();
    private int          searchMorePage       = 1;
    // what of the "cached keywords read" message to mainHandler
    private int          keywordsWhat         = 1;
    // the first keywords loaded go into the history once
    public boolean       active               = true;
    private Button[]     keywordButtons       = new Button[10];

    // Place (fractions of the screen width and height) and size (px on a 320 px wide screen) of
    // the ten keyword buttons, as on the search screen.
    private static final double[][] KEYWORD_PLACES = { { 0.2634, 0.0187, 80, 16 }, { 0.675, 0.06566, 75, 15 },
                    { 0.4531, 0.1712, 73, 15 }, { 0.1, 0.1735, 60, 12 }, { 0.328125, 0.31166, 54, 14 },
                    { 0.7062, 0.293, 60, 11 }, { 0.491, 0.4007, 60, 10 }, { 0.0831, 0.3516, 57, 12 },
                    { 0.25125, 0.4562, 48, 12 }, { 0.6853, 0.46916, 47, 11 } };
    private static final int[] KEYWORD_ANIMS = { R.anim.anim_search_txt1_trans, R.anim.anim_search_txt2_trans,
                    R.anim.anim_search_txt3_trans, R.anim.anim_search_txt4_trans, R.anim.anim_search_txt5_trans,
                    R.anim.anim_search_txt6_trans, R.anim.anim_search_txt7_trans, R.anim.anim_search_txt8_trans,
                    R.anim.anim_search_txt9_trans, R.anim.anim_search_txt10_trans };
    // The shortest keyword goes to button 7, the next to 10, and so on.
    private static final int[] KEYWORD_ORDER = { 6, 9, 8, 4, 7, 5, 2, 1, 3, 0 };

    public static ArrayList<MusicItem> getSearchItems(MusicPlayerActivity activity) {
        return activity.searchItems;
    }

    public static void setCategoryAdapter(MusicPlayerActivity activity, CategoryListAdapter adapter) {
        activity.categoryAdapter = adapter;
    }

    public static CategoryListAdapter getCategoryAdapter(MusicPlayerActivity activity) {
        return activity.categoryAdapter;
    }

    public static void setCategoryItems(MusicPlayerActivity activity, ArrayList items) {
        activity.categoryItems = items;
    }

    public static ListView getCategoryListView(MusicPlayerActivity activity) {
        return activity.categoryListView;
    }

    public static boolean isSearchPending(MusicPlayerActivity activity) {
        return activity.searchPending;
    }

    public static void setSearchPending(MusicPlayerActivity activity, boolean pending) {
        activity.searchPending = pending;
    }

    public static boolean isDetailMode(MusicPlayerActivity activity) {
        return activity.detailMode;
    }

    public static ArrayList<MusicItem> getCategoryResults(MusicPlayerActivity activity) {
        return activity.categoryResults;
    }

    public static MusicExpandableAdapter getExpandAdapter(MusicPlayerActivity activity) {
        return activity.expandAdapter;
    }

    public static String getCurrentCategoryIdString(MusicPlayerActivity activity) {
        return activity.currentCategoryId;
    }

    public static BaseAdapter getSongAdapter(MusicPlayerActivity activity) {
        return activity.songAdapter;
    }

    public static ListView getSongListView(MusicPlayerActivity activity) {
        return activity.songListView;
    }

    public static int getSongTotalPages(MusicPlayerActivity activity) {
        return activity.songTotalPages;
    }

    public static boolean isSearchLoading(MusicPlayerActivity activity) {
        return activity.searchLoading;
    }

    public static void setSearchLoading(MusicPlayerActivity activity, boolean loading) {
        activity.searchLoading = loading;
    }

    public static BaseAdapter getSpecialAdapter(MusicPlayerActivity activity) {
        return activity.specialAdapter;
    }

    public static ListView getSpecialListView(MusicPlayerActivity activity) {
        return activity.specialListView;
    }

    public static int getSpecialTotalPages(MusicPlayerActivity activity) {
        return activity.specialTotalPages;
    }

    /**
     * The footer of the list on show: the specials' or the songs'.
     */
    public static View getFooterView(MusicPlayerActivity activity) {
        return activity.specialListView.getVisibility() == View.VISIBLE ? activity.specialFooter : activity.songFooter;
    }

    public static View getFooterProgress(MusicPlayerActivity activity) {
        return getFooterView(activity).findViewById(R.id.myprogressbar);
    }

    public static EditText getSearchEdit(MusicPlayerActivity activity) {
        return activity.searchEdit;
    }

    public static BaseAdapter getSearchAdapter(MusicPlayerActivity activity) {
        return activity.searchAdapter;
    }

    public static int getSongPage(MusicPlayerActivity activity) {
        return activity.songPage;
    }

    public static void nextSongPage(MusicPlayerActivity activity) {
        activity.songPage++;
    }

    public static boolean getLoadingMore(MusicPlayerActivity activity) {
        return activity.loadingMore;
    }

    public static void setLoadingMore(MusicPlayerActivity activity, boolean loadingMore) {
        activity.loadingMore = loadingMore;
    }

    public static View getSearchView(MusicPlayerActivity activity) {
        return activity.searchView;
    }

    public static ArrayList getSearchSongs(MusicPlayerActivity activity) {
        return activity.searchSongs;
    }

    public static ArrayList<String> getSearchKeywords(MusicPlayerActivity activity) {
        return activity.searchKeywords;
    }

    public static void setSearchKeywords(MusicPlayerActivity activity, ArrayList keywords) {
        activity.searchKeywords = keywords;
    }

    public static ArrayList<String> getSearchHistory(MusicPlayerActivity activity) {
        return activity.searchHistory;
    }

    public static void setSearchMorePage(MusicPlayerActivity activity, int page) {
        activity.searchMorePage = page;
    }

    public static int getKeywordsWhat(MusicPlayerActivity activity) {
        return activity.keywordsWhat;
    }

    public static View getSearchBarLayout(MusicPlayerActivity activity) {
        return activity.searchBarLayout;
    }

    public static AbsoluteLayout getAbsLayout(MusicPlayerActivity activity) {
        return activity.absLayout;
    }

    public static ScrollView getAsbScroll(MusicPlayerActivity activity) {
        return activity.asbScroll;
    }

    /**
     * Only "visible" shows the result list; any other value hides it.
     */
    public static void setSearchVisibilityFor(MusicPlayerActivity activity, String flag) {
        activity.resultListView.setVisibility("visible".equals(flag) ? View.VISIBLE : View.GONE);
    }

    public static void showSearchAnimationsFor(MusicPlayerActivity activity) {
        for (int i = 0; i < 10; i++) {
            activity.keywordButtons[i].startAnimation(AnimationUtils.loadAnimation(activity, KEYWORD_ANIMS[i]));
        }
    }

    public static void showSearchResultsFor(MusicPlayerActivity activity, ArrayList results) {
        activity.showSearchResults(results);
    }

    /**
     * Finds the tab's views and hooks their listeners.
     */
    private void initOnlinePage() {
        OnlineListener listener = new OnlineListener();
        progressBar = findViewById(R.id.onlineProgress);
        searchButton = findViewById(R.id.onlineSearchButton);
        searchButton.setOnClickListener(listener);
        findViewById(R.id.onlineKeywordButton).setOnClickListener(listener);
        categoryListView = (ListView) findViewById(R.id.onlineCategoryList);
        categoryListView.setOnItemClickListener(listener);
        expandListView = (ExpandableListView) findViewById(R.id.onlineExpandList);
        expandListView.setOnGroupClickListener(listener);
        expandListView.setOnChildClickListener(listener);
        songListView = (ListView) findViewById(R.id.onlineSongList);
        songListView.setOnScrollListener(new MusicPlayerLoadMoreListener(this));
        specialListView = (ListView) findViewById(R.id.onlineSpecialList);
        specialListView.setOnScrollListener(new MusicPlayerPageScrollListener(this));
        specialListView.setOnItemClickListener(listener);
        specialView = specialListView;

        searchView = findViewById(R.id.onlineSearchView);
        searchBar = findViewById(R.id.onlineSearchBar);
        searchEdit = (EditText) findViewById(R.id.onlineSearchEdit);
        findViewById(R.id.onlineSearchGo).setOnClickListener(listener);
        findViewById(R.id.onlineMoreKeywords).setOnClickListener(listener);
        searchBarLayout = findViewById(R.id.onlineSearchProgress);
        absLayout = (AbsoluteLayout) findViewById(R.id.onlineAbsLayout);
        asbScroll = (ScrollView) findViewById(R.id.onlineAsbScroll);
        resultListView = (ListView) findViewById(R.id.onlineResultList);
        resultListView.setOnScrollListener(new MusicPlayerEndScrollListener(this));
        resultFooter = newFooter();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        for (int i = 0; i < 10; i++) {
            double[] place = KEYWORD_PLACES[i];
            int size = (int) (Math.min(width, height) * place[2] / 320);
            keywordButtons[i] = new Button(this);
            keywordButtons[i].setTextSize((float) place[3]);
            keywordButtons[i].setBackgroundResource(R.drawable.search_keyword_bg);
            keywordButtons[i].setOnClickListener(listener);
            absLayout.addView(keywordButtons[i], new AbsoluteLayout.LayoutParams(size, size,
                            (int) (width * place[0]), (int) (height * place[1])));
        }
    }

    /**
     * The first time the tab shows, loads the top list (music_table_req of the top, category "0").
     * The song rows on show become the list that message 102 plays from again, as the favourites
     * may have taken it.
     */
    private void showOnlinePage() {
        if (!topListAsked) {
            topListAsked = true;
            new TopListLoadTask(this).execute(new String[] { DdstoreRequests.musicTableRequest("0"), "0" });
        }
        if (songListView.getVisibility() == View.VISIBLE) {
            currentList = songItems;
        } else if (searchView.getVisibility() == View.VISIBLE) {
            currentList = searchSongs;
        }
    }

    // A "loading" row for the foot of a paged list.
    private View newFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.loading, null);
        ((TextView) footer.findViewById(R.id.foottext)).setText(R.string.loading);
        return footer;
    }

    private SongInfo currentTrack() {
        try {
            return playService != null ? playService.getCurrentTrack() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    private int playbackState() {
        try {
            return playService != null ? playService.getPlaybackState() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * A top-list row or a leaf of the tree: a song or ring list (music_flag 1/2) shows its songs;
     * new and hot specials (124, 125) show the specials; any other group shows the tree.
     */
    private void openCategory(MusicItem item) {
        if (item.bitrate != 0) {
            openSongList(item, 1000);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new ListLoadTask(this).execute(new String[] { DdstoreRequests.musicTableRequest(item.id), item.id,
                        "group_list", "0" });
    }

    /**
     * ListLoadTask has saved the list of groupId: a group list fills the tree or, for the specials,
     * the first page of specials; a child list fills the group at position and opens it.
     */
    public void loadChildCategories(int groupId, String listType, int position) {
        StoreDatabase db = new StoreDatabase(this);
        db.getWritableDb();
        ArrayList items = db.getSubCategoryInfoPage("" + groupId, 1, categoryResults.size());
        db.close();
        if (items == null) {
            items = new ArrayList();
        }
        if ("child_list".equals(listType)) {
            childItems.set(position, items);
            expandAdapter.notifyDataSetChanged();
            expandListView.expandGroup(position);
        } else if (groupId == 124 || groupId == 125) {
            currentCategoryId = "" + groupId;
            specialItems.clear();
            specialCounter = 0;
            specialTotalPages = (int) Math.ceil(categoryResults.size() / 10.0);
            if (specialFooter != null) {
                specialListView.removeFooterView(specialFooter);
                specialFooter = null;
            }
            if (specialTotalPages > 1) {
                specialFooter = newFooter();
                specialListView.addFooterView(specialFooter, null, false);
            }
            specialAdapter = new GenericItemAdapter(this, specialItems);
            specialListView.setAdapter(specialAdapter);
            loadSpecialPage(groupId, 0);
            showOnlineView(1001, 1000);
        } else {
            groupItems = items;
            childItems = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                childItems.add(new ArrayList());
            }
            expandAdapter = new MusicExpandableAdapter(childItems, groupItems, this);
            expandListView.setAdapter(expandAdapter);
            showOnlineView(1004, 1000);
        }
    }

    /**
     * Appends page (from 0) of the specials of categoryId: a "page x of y" row and the specials.
     */
    public void loadSpecialPage(int categoryId, int page) {
        StoreDatabase db = new StoreDatabase(this);
        db.getWritableDb();
        ArrayList list = db.getSubCategoryInfoPage("" + categoryId, page * 10 + 1, (page + 1) * 10);
        db.close();
        if (list != null) {
            specialItems.add(new SubjectListItem(getString(R.string.page_header, page + 1, specialTotalPages)));
            for (Object each : list) {
                specialItems.add(new SpecialInfoListItem((MusicItem) each));
            }
        }
        specialCounter = page + 1;
        specialAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches all songs of a song or ring list (its size is the song count) into the store, then
     * shows the first page. BACK then sends back.
     */
    private void openSongList(final MusicItem item, final int back) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                String rsp = NetworkUtils.sendAndReceive(DdstoreRequests.musicRequest(item.id, 1, item.size, "", ""));
                if (rsp == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    uiHandler.sendEmptyMessage(401);
                    return;
                }
                if (JsonUtils.getTransId(rsp).equals("error_ack")) {
                    Message msg = new Message();
                    msg.what = getErrorWhat();
                    Bundle bundle = new Bundle();
                    bundle.putString("error_info", DeviceInfo.getErrorMessage(MusicPlayerActivity.this,
                                    JsonUtils.parseError(rsp).value));
                    msg.setData(bundle);
                    mainHandler.sendMessage(msg);
                    return;
                }
                ArrayList list = JsonUtils.parseSongList(rsp, false);
                if (list != null) {
                    StoreDatabase db = new StoreDatabase(MusicPlayerActivity.this);
                    db.getWritableDb();
                    db.saveMusicList(list, item.id);
                    db.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSongList(item, back);
                    }
                });
            }
        }.start();
    }

    private void showSongList(MusicItem item, int back) {
        currentCategoryId = item.id;
        songTotalPages = (int) Math.ceil(item.size / 10.0);
        songItems.clear();
        songCounter = 0;
        searchLoading = false;
        if (songFooter != null) {
            songListView.removeFooterView(songFooter);
            songFooter = null;
        }
        if (songTotalPages > 1) {
            songFooter = newFooter();
            songListView.addFooterView(songFooter, null, false);
        }
        songAdapter = new MusicListAdapter(this, currentTrack(), playbackState(), uiHandler, songItems);
        songListView.setAdapter(songAdapter);
        StoreDatabase db = new StoreDatabase(this);
        db.getWritableDb();
        ArrayList first = db.getSubMusicInfoPage(item.id, 1, 10);
        db.close();
        if (first != null) {
            loadSongPage(Integer.parseInt(item.id), 0, first);
        }
        progressBar.setVisibility(View.GONE);
        showOnlineView(1002, back);
    }

    /**
     * Appends page (from 0) of the category's songs: a "page x of y" row and the song rows. A
     * null page is the last, short one, read here from the store.
     */
    public void loadSongPage(int categoryId, int page, ArrayList nextPage) {
        ArrayList list = nextPage;
        if (list == null) {
            StoreDatabase db = new StoreDatabase(this);
            db.getWritableDb();
            list = db.getSubMusicInfoPage("" + categoryId, page * 10 + 1, (page + 1) * 10);
            db.close();
        }
        if (list != null) {
            songItems.add(new SubjectListItem(getString(R.string.page_header, page + 1, songTotalPages)));
            for (Object each : list) {
                songItems.add(new MusicListCategoryItem((OnlineMusicInfo) each, songItems.size(), this));
            }
        }
        songCounter = page + 1;
        searchLoading = false;
        currentList = songItems;
        songAdapter.notifyDataSetChanged();
    }

    // Shows one of the views over the top list (message what, 1000-1004); BACK then sends back.
    private void showOnlineView(int what, int back) {
        detailMode = what != 1000;
        backWhat = back;
        uiHandler.sendEmptyMessage(what);
    }

    /**
     * The search panel: the cached keywords (MusicPlayerLoadThread), or the server's when the
     * cache has not ten.
     */
    private void openSearchPanel() {
        searchButton.setVisibility(View.GONE);
        expandListView.setVisibility(View.GONE);
        songListView.setVisibility(View.GONE);
        specialListView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        detailMode = true;
        backWhat = 1000;
        clearSearch("");
        new MusicPlayerLoadThread(this).start();
    }

    // Empties the result list and shows the panel's "loading" row.
    private void clearSearch(String keyword) {
        searchEdit.setText(keyword);
        songPage = 1;
        loadingMore = false;
        searchSongs.clear();
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        absLayout.setVisibility(View.GONE);
        asbScroll.setVisibility(View.GONE);
        setSearchVisibilityFor(this, "gone");
        searchBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The next ten hot keywords (tags_search_req), shown by KeywordLoadTask.
     */
    public void loadMoreKeywords() {
        String url = DdstoreRequests.tagsSearchRequest((searchMorePage - 1) * 10 + 1, searchMorePage * 10, "",
                        DeviceInfo.getScreenSizeCode(this), 1);
        searchMorePage++;
        new KeywordLoadTask(this).execute(new String[] { url });
    }

    /**
     * One page (ten) of music_req for the category classType ("6": the songs matching keyword).
     * FetchPlaylistTask appends the results.
     */
    public void searchByKeyword(String classType, String keyword, int page) {
        String url = DdstoreRequests.musicRequest(classType, (page - 1) * 10 + 1, page * 10, keyword, "");
        new FetchPlaylistTask(this).execute(new String[] { url });
    }

    /**
     * Puts up to ten keywords on the buttons: entries split on "##", without repeats, shortest
     * first; a button shows the keyword up to its first space or "|". Fewer than ten entries
     * change nothing.
     */
    public void updateKeywordButtons(List keywords) {
        if (keywords == null || keywords.size() < 10) {
            return;
        }
        ArrayList<String> words = new ArrayList<String>();
        for (Object entry : keywords) {
            for (String word : ((String) entry).split("##")) {
                if (!word.trim().equals("") && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() - b.length();
            }
        });
        for (int j = 0; j < words.size() && j < 10; j++) {
            keywordButtons[KEYWORD_ORDER[j]].setText(words.get(j).split("[ |]")[0]);
        }
    }

    /**
     * Appends a page of results (keyword search or one special's songs): a "page x of y" row and
     * the song rows, stored first under "-1". The footer goes after a short or the last page.
     */
    private void showSearchResults(ArrayList results) {
        searchBarLayout.setVisibility(View.GONE);
        if (results == null || results.size() == 0) {
            return;
        }
        int total = ((OnlineMusicInfo) results.get(0)).totalCount;
        if (total > 0) {
            songTotalPages = (int) Math.ceil(total / 10.0);
        }
        if (resultListView.getFooterViewsCount() == 0) {
            resultListView.addFooterView(resultFooter, null, false);
        }
        StoreDatabase db = new StoreDatabase(this);
        db.getWritableDb();
        db.saveMusicList(results, "-1");
        searchSongs.add(new SubjectListItem(getString(R.string.page_header, songPage, songTotalPages)));
        for (Object each : results) {
            OnlineMusicInfo info = db.getMusicInfo(((OnlineMusicInfo) each).musicId);
            searchSongs.add(new MusicListCategoryItem(info, searchSongs.size(), this));
        }
        db.close();
        if (searchAdapter == null) {
            searchAdapter = new MusicListAdapter(this, currentTrack(), playbackState(), uiHandler, searchSongs);
            resultListView.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
        loadingMore = false;
        absLayout.setVisibility(View.GONE);
        asbScroll.setVisibility(View.GONE);
        setSearchVisibilityFor(this, "visible");
        if (results.size() < 10 || songPage == songTotalPages) {
            resultListView.removeFooterView(resultFooter);
        }
    }

    /**
     * BACK on the online tab leaves the open view: songs of a tree leaf go back to the tree, a
     * special's songs to the specials, anything else to the top list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && detailMode && workspace.getCurrentScreen() == 2
                        && !isMenuPopupShowing()) {
            int what = backWhat;
            progressBar.setVisibility(View.GONE);
            showOnlineView(what, 1000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Clicks of the online tab's buttons, lists and tree.
    private class OnlineListener implements View.OnClickListener, AdapterView.OnItemClickListener,
                    ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.onlineSearchButton) {
                startActivity(new Intent(MusicPlayerActivity.this, MusicSearchListViewActivity.class));
            } else if (id == R.id.onlineKeywordButton) {
                openSearchPanel();
            } else if (id == R.id.onlineMoreKeywords) {
                clearSearch("");
                loadMoreKeywords();
            } else {
                // the go icon searches the typed text, a keyword button its own
                String keyword = (id == R.id.onlineSearchGo ? searchEdit.getText() : ((Button) view).getText())
                                .toString().trim();
                if (keyword.length() > 0) {
                    clearSearch(keyword);
                    searchByKeyword("6", keyword, songPage);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == categoryListView) {
                openCategory((MusicItem) categoryItems.get(position));
            } else if (position < specialItems.size() && specialItems.get(position) instanceof SpecialInfoListItem) {
                currentSpecial = ((SpecialInfoListItem) specialItems.get(position)).specialInfo;
                showOnlineView(1003, 1001);
            }
        }

        // A group with children loads them on its first click; a song list shows its songs.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            MusicItem group = (MusicItem) groupItems.get(groupPosition);
            if (group.bitrate != 0) {
                openSongList(group, 1004);
                return true;
            }
            if (((ArrayList) childItems.get(groupPosition)).isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                new ListLoadTask(MusicPlayerActivity.this).execute(new String[] {
                                DdstoreRequests.musicTableRequest(group.id), group.id, "child_list", "" + groupPosition });
                return true;
            }
            return false;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            openSongList((MusicItem) expandAdapter.getChild(groupPosition, childPosition), 1004);
            return true;
        }
    }
}
