/*
 * Runs the music search screen. It shows a panel of ten animated keyword buttons, takes a typed or
 * tapped keyword, and fetches matching songs ten per page into a scrolling list. A keyword reaches
 * searchByKeyword() from onClick(), or from onScroll() for the next page. The request's result
 * comes back through onResult(), which hands song lists to handleResults(); there the songs are
 * saved to the local store, read back, and appended as a page header plus rows to displayItems,
 * the list shared with the adapter. resultPage, totalPages and isLoadingMore together decide when
 * another page may be requested, and a failed page request rolls resultPage back. onResume()
 * registers a broadcast receiver and binds the playback service so rows can show the current
 * track, and the static accessors at the end let helper classes reach private state.
 */
package com.telvefen.ddmusic;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.ddmusic.customerview.HeaderMenu;
import com.telvefen.ddmusic.json.IJsonAdapter;
import com.telvefen.ddmusic.player.IPlayService;
import com.telvefen.ddmusic.player.MusicService;
import com.telvefen.ddmusic.player.PlayService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.DataLoadingTask;
import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.SearchHeaderMenuClickListener;
import unnamed.JsonAdapterHolder;
import unnamed.OnlineMusicInfo;
import unnamed.Logger;
import unnamed.MenuBarItem;
import unnamed.MusicListAdapter;
import unnamed.MusicListCategoryItem;
import unnamed.MusicSearchReceiver;
import unnamed.MusicSearchServiceConnection;
import unnamed.MusicSearchTask;
import unnamed.MusicSearchThread;
import unnamed.SearchListHandler;
import unnamed.SearchResultHandler;
import unnamed.SearchWatcher;
import unnamed.SearchWordDao;
import unnamed.SerializableText;
import unnamed.SearchWord;
import unnamed.StoreDatabase;
import unnamed.SubjectListItem;
import unnamed.VibrationHelper;

public class MusicSearchListViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
                AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IJsonAdapter {

    /**
     * Shared by every instance through getErrorWhat(); nothing in this class changes it.
     */
    private static int errorWhat = 0;

    /**
     * Per-instance value, read by helpers through getTagsLoadedWhat().
     */
    private int           tagsLoadedWhat       = 1;
    private HeaderMenu    headerMenu;
    private ImageView     searchDeleteView;

    private Button        keywordButton1       = null;
    private Button        keywordButton2       = null;
    private Button        keywordButton3       = null;
    private Button        keywordButton4       = null;
    private Button        keywordButton5       = null;
    private Button        keywordButton6       = null;
    private Button        keywordButton7       = null;
    private Button        keywordButton8       = null;
    private Button        keywordButton9       = null;
    private Button        keywordButton10      = null;
    private Animation     searchTextAnim1      = null;
    private Animation     searchTextAnim2      = null;
    private Animation     searchTextAnim3      = null;
    private Animation     searchTextAnim4      = null;
    private Animation     searchTextAnim5      = null;
    private Animation     searchTextAnim6      = null;
    private Animation     searchTextAnim7      = null;
    private Animation     searchTextAnim8      = null;
    private Animation     searchTextAnim9      = null;
    private Animation     searchTextAnim10     = null;
    /**
     * Written by helpers through setResultList() and read back through getResultList().
     */
    private ArrayList     resultList           = null;
    /**
     * Handed out live by getKeywordList(), so helpers fill this list in place.
     */
    private ArrayList     keywordList          = new ArrayList();
    /**
     * Screen size in pixels, read in onCreate before createKeywordButtons() because every scale
     * helper multiplies by these; while they are 0, every size and position comes out 0.
     */
    private int           screenWidth          = 0;
    private int           screenHeight         = 0;
    /**
     * The most recent song search; onResult() compares against it to drop results from older
     * requests.
     */
    private DataLoadingTask searchTask;
    private String        resolution           = null;
    /**
     * Next page of keyword tags to fetch; loadMoreKeywords() advances it only after a request is
     * actually sent.
     */
    private int           keywordPage          = 1;
    private MusicSearchTask keywordTask          = null;
    public boolean        isActive             = true;
    private Button        moreSearchButton     = null;
    private AbsoluteLayout absLayout           = null;
    private ScrollView    scrollView           = null;
    private LinearLayout  progressLayout       = null;
    private ListView      resultListView       = null;
    private LinearLayout  footerView;

    /**
     * Holds the last raw page passed to handleResults(), replaced wholesale each time.
     */
    private ArrayList     songList             = new ArrayList();
    private int           parentId             = 0;
    private MusicListAdapter resultAdapter        = null;
    private ArrayAdapter  suggestAdapter       = null;
    private boolean       isBusy               = false;
    private String[]      languages            = { "0" };
    private String        loginUsername        = null;
    private AutoCompleteTextView searchEdit          = null;
    private boolean       isWaiting            = false;
    /**
     * resultPage is the 1-based page last requested. totalPages is derived from the server's total
     * count in handleResults() and stays 0 until the first page arrives, which also keeps
     * onScroll() from paging early.
     */
    private int           resultPage           = 1;
    private int           totalPages           = 0;
    private int           totalCount           = 0;
    /**
     * Guards the one-time creation of resultAdapter in handleResults().
     */
    private boolean       adapterReady         = false;

    /**
     * The list the adapter renders: a SubjectListItem header per page followed by that page's
     * MusicListCategoryItem rows. It is shared by reference with resultAdapter, so every change
     * here needs notifyDataSetChanged().
     */
    private ArrayList     displayItems         = new ArrayList();
    /**
     * True while a next-page request is outstanding; cleared on success in handleResults() and on
     * failure together with a resultPage rollback.
     */
    private Boolean       isLoadingMore        = false;
    /**
     * Set from outside through setSearchMode(); the search button acts only while it is true, and
     * each search resets it.
     */
    private boolean       isSearchMode         = false;
    /**
     * Position of the last row opened in the player; -1 until a row is tapped.
     */
    private int           selectedItemPos      = -1;
    private boolean       isRegistered         = false;
    /**
     * One-shot flag, read and cleared by takeKeywordClicked().
     */
    private boolean       keywordClicked       = false;

    private IPlayService  playService;
    private MusicSearchServiceConnection playConnection;
    private MusicSearchReceiver playReceiver;

    /**
     * Public so helpers can post to it; the handler is given this activity.
     */
    public Handler mainHandler = new SearchResultHandler(this);

    private SearchListHandler  playHandler;

    private TextWatcher   searchTextWatcher    = new SearchWatcher(this);

    /**
     * Scales a size designed for a 320-pixel-wide portrait screen, using the shorter side
     * (compared against 340 in landscape). The division is integer, so on a 480x800 portrait
     * screen 80 becomes 480*80/320 = 120, and on an 800x480 landscape screen 38400/340 gives 112.
     */
    private int scaleSize(int value) {
        if (screenWidth < screenHeight)
            return (int) Math.ceil(screenWidth * value / 320);
        return (int) Math.ceil(screenHeight * value / 340);
    }

    /**
     * Fractions of the screen, truncated toward zero: 0.2634 of a 480-pixel width gives 126.
     */
    private int scaleWidth(double scale) {
        return (int) (screenWidth * scale);
    }

    private int scaleHeight(double scale) {
        return (int) (screenHeight * scale);
    }

    /**
     * Only the two network-error messages and the no-data message are shown; any other text,
     * including null, is dropped without a toast.
     */
    private void showErrorToast(String errorMsg) {
        boolean isNetError = getString(R.string.networkwrong).equals(errorMsg)
                        || getString(R.string.msg_networkerror).equals(errorMsg);
        if (isNetError || getString(R.string.fetch_no_data).equals(errorMsg)) {
            Logger.error("hgk", " in getDialog and isNetError = " + isNetError);
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a non-null list whose first element is an OnlineMusicInfo carrying the server's
     * total count (onResult() checks the type). Example: totalCount 25 gives totalPages =
     * ceil(2.5) = 3; a count of 0 leaves totalPages at its previous value.
     */
    private void handleResults(ArrayList result) {
        songList = result;
        SubjectListItem header;

        if (songList != null && songList.get(0) != null) {
            totalCount = ((OnlineMusicInfo) songList.get(0)).totalCount;
            if (totalCount > 0) {
                totalPages = (int) Math.ceil(totalCount / 10.0);
            }
        }
        if (songList.size() > 0) {
            // The footer is the loading row shown below the list while more pages may follow; it
            // is added only once.
            if (resultListView.getFooterViewsCount() == 0) {
                resultListView.addFooterView(footerView);
            }
            // The page is first written to the local store under parent id "-1". Each song is then
            // read back by musicId, so the rows carry the stored record rather than the raw server
            // object.
            StoreDatabase db = new StoreDatabase(this);
            try {
                db.getWritableDb();
                db.saveMusicList(songList, "-1");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }

            // The header shows this page out of the total, using resultPage, which onScroll() has
            // already raised before requesting the page.
            header = new SubjectListItem(String.format(getText(R.string.page_header).toString(),
                            Integer.valueOf(resultPage), Integer.valueOf(totalPages)));

            displayItems.add(header);
            OnlineMusicInfo info = null;
            try {
                // The same store helper is reopened after the close() above, for the read pass.
                db.getWritableDb();
                for (Object each : songList) {
                    info = db.getMusicInfo(((OnlineMusicInfo) each).musicId);
                    // Each row gets its index in displayItems, with headers counted.
                    MusicListCategoryItem item = new MusicListCategoryItem(info, displayItems.size(), this);
                    displayItems.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }

            // The adapter is built and attached once per activity. Later pages are appended to the
            // same displayItems list and only trigger a refresh. If the remote call fails, the
            // adapter is built without the play state, as when the service is not bound.
            if (!adapterReady) {
                if (playService == null) {
                    resultAdapter = new MusicListAdapter(this, null, 0, playHandler, displayItems);
                } else {
                    try {
                        resultAdapter = new MusicListAdapter(this, playService.getCurrentTrack(), playService
                                                        .getPlaybackState(), playHandler, displayItems);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        resultAdapter = new MusicListAdapter(this, null, 0, playHandler, displayItems);
                    }
                }

                adapterReady = true;
                resultListView.setAdapter(resultAdapter);
                resultListView.setSelection(0);
            } else if (resultAdapter != null) {
                resultAdapter.notifyDataSetChanged();
            }
            isLoadingMore = false;

            // Hides the loading and keyword panels and shows the list.
            progressLayout.setVisibility(View.GONE);
            absLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            setListVisibility("visible");

            // There is no further page when fewer than 10 rows came back or this was the last
            // page. Example: with 25 results, page 3 holds 5 rows, so the footer goes, and
            // onScroll() stops paging because resultPage equals totalPages.
            if ((songList.size() < 10 || resultPage == totalPages)
                            && resultListView.getFooterViewsCount() > 0 && adapterReady) {
                resultListView.removeFooterView(footerView);
            }
        }
    }

    /**
     * The flag "visible" shows the list; any other value, such as "gone", hides it.
     */
    private void setListVisibility(String flag) {
        if (DeviceInfo.isNetworkAvailable(this)) {
        }
        if ("visible".equals(flag)) {
            resultListView.setVisibility(View.VISIBLE);
        } else {
            resultListView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the keyword as a search word when it is non-null, then reloads suggestions from the
     * store into the dropdown. With null, only the query runs, using an empty SearchWord. If the
     * query fails or returns nothing, searchEdit keeps whatever adapter it had before, even though
     * suggestAdapter is reset to null.
     */
    private void loadSuggestions(String keyword) {
        suggestAdapter = null;
        StoreDatabase db = new StoreDatabase(this);

        if (db != null) {
            List list = null;
            try {
                SQLiteDatabase sqlDb = db.getWritableDb();
                SearchWord searchWord = new SearchWord();
                SearchWordDao swd = new SearchWordDao();
                if (keyword != null) {
                    searchWord.payload = keyword;
                    swd.insertIfAbsent(searchWord, sqlDb);
                }
                list = swd.queryWords(searchWord, sqlDb);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }

            if (list != null && list.size() > 0) {
                suggestAdapter = new ArrayAdapter(this,
                                android.R.layout.simple_dropdown_item_1line, list);
                searchEdit.setAdapter(suggestAdapter);
            }
        }
    }

    /**
     * Full shutdown that, unlike onDestroy(), also stops MusicService. Clearing playConnection
     * here keeps onDestroy() from unbinding a second time. If the service never connected,
     * playService is null and the stop and unbind are both skipped.
     */
    private void exit() {
        Logger.verbose("MusicSearchListViewActivity", "exit");
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            playReceiver = null;
        }
        if (playService != null) {
            stopService(new Intent(this, MusicService.class));
            unbindService(playConnection);
            playService = null;
            playConnection = null;
        }
        finish();
    }

    /**
     * Clears the list in place instead of replacing it, because the adapter holds this same list
     * object.
     */
    private void clearDisplayItems() {
        if (displayItems != null) {
            displayItems.clear();
        }
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the current track and playback state into the adapter so rows can show the playing
     * state. If the service is not bound, the rows are only redrawn.
     */
    private void refreshPlayState() {
        if (resultAdapter != null) {
            if (playService != null) {
                try {
                    resultAdapter.musicInfo = playService.getCurrentTrack();
                    resultAdapter.playMode = playService.getPlaybackState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The redraw runs even when the remote call failed, using the last state the adapter
            // held.
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the screen to its loading state, clears the rows, loads the stored suggestions and
     * starts MusicSearchThread, which is given this activity.
     */
    private void refreshData() {
        absLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        setListVisibility("gone");
        progressLayout.setVisibility(View.VISIBLE);
        if (displayItems != null) {
            displayItems.clear();
        }
        Intent intent = getIntent();
        Logger.error("hgk", "FreshData in SearchActivity");
        intent.getStringExtra("from");
        loadSuggestions(null);
        new MusicSearchThread(this).start();
    }

    @Override
    public void onResult(AsyncTask task, Serializable result) {
        // Results from a superseded search task are dropped, so only the latest request can fill
        // the list. A SerializableText result is an error code; any other result is treated as a
        // list and used only when its first element is an OnlineMusicInfo.
        if (searchTask == null || task == searchTask) {
            // A null result is ignored, so the screen stays as it was.
            if (result != null) {
                if (result instanceof SerializableText) {
                    // The error code is mapped to message text here; showErrorToast() then decides
                    // whether to show it.
                    String msg = DeviceInfo.getErrorMessage(this,
                                    ((SerializableText) result).value);

                    if (resultListView != null && resultListView.getFooterViewsCount() > 0
                                    && null != footerView) {
                        resultListView.removeFooterView(footerView);
                    }
                    Logger.error("hgk", "error in onFinish");
                    showErrorToast(msg);
                    // A failed next page is asked for again at the next scroll to the end.
                    if (isLoadingMore) {
                        resultPage--;
                        isLoadingMore = false;
                    }
                } else {
                    ArrayList list = (ArrayList) result;
                    if (list.get(0) instanceof OnlineMusicInfo) {
                        handleResults(list);
                    }
                }
            }
        }
    }

    /**
     * Only class type "6" is handled; any other value does nothing. Pages hold 10 songs, so page 3
     * asks for items 21 through 30.
     */
    public void searchByKeyword(String classType, String keyWord, int pageNum) {
        if (classType.equals("6")) {
            int startScope = (pageNum - 1) * 10 + 1;
            int endScope = pageNum * 10;
            String url = DdstoreRequests.musicRequest(classType, startScope, endScope,
                            keyWord, "");

            Logger.info("search by keyword request is", "request = " + url);
            if (DeviceInfo.isNetworkAvailable(this)) {
                // The new task is stored before it runs, so onResult() can tell its result apart
                // from older tasks.
                searchTask = new DataLoadingTask(new JsonAdapterHolder(this));
                searchTask.execute(new String[] { url });
            } else {
                // When offline, everything is hidden, and a next-page attempt is undone so the
                // next scroll to the end retries it.
                setListVisibility("gone");
                absLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                showErrorToast(getString(R.string.networkwrong));
                if (isLoadingMore) {
                    resultPage--;
                    isLoadingMore = false;
                }
            }
        }
    }

    /**
     * Fills the ten keyword buttons from tag strings, and does nothing unless at least 10 entries
     * arrive. One entry may pack several keywords separated by "##". They are split, blank ones
     * are dropped and duplicates merge in the set, whose iteration order is unspecified.
     */
    public void updateKeywordButtons(List keyWords) {
        int j = 0;
        if ((keyWords != null) && keyWords.size() >= 10) {
            for (int i = 0; i < keyWords.size(); i++) {
                Logger.debug("keyWord[" + i + "]", "keyWord[" + i + "] = " + keyWords.get(i));
            }

            String[] allKeywordsArray = new String[keyWords.size()];
            keyWords.toArray(allKeywordsArray);
            Set set = new HashSet();
            int length = allKeywordsArray.length;
            for (int i = 0; i < length; i++) {
                String[] keywordsArray = allKeywordsArray[i].split("##");
                int arrayLen = keywordsArray.length;
                for (int k = 0; k < arrayLen; k++) {
                    String str = keywordsArray[k];
                    if (!str.trim().equals("")) {
                        set.add(str);
                    }
                }
            }

            int len = set.size();
            String[] array = new String[len];
            set.toArray(array);
            Logger.info("array.size = ", " : " + allKeywordsArray.length);

            // order keywords by length, shortest first
            int index = 0;
            // Selection sort: each pass finds the shortest remaining word and swaps it into place,
            // and among equal lengths the earlier one wins. Example: {"jazz","pop","blues"}
            // becomes {"pop","jazz","blues"} after the first pass, and the second pass finds
            // nothing shorter than "jazz".
            for (int i = 0; i < array.length; i++) {
                index = i;
                int minIndex = array[i].length();
                for (int m = i; m < array.length; m++) {
                    if (minIndex > array[m].length()) {
                        minIndex = array[m].length();
                        index = m;
                    }
                }

                if (index != i) {
                    String tmp = array[index];
                    array[index] = array[i];
                    array[i] = tmp;
                }
            }

            // Maps sorted position to button: the shortest word goes to keywordButton7, the next
            // to keywordButton10, and so on, ending with keywordButton1. With fewer than 10
            // distinct words, the remaining buttons keep their old text.
            Button[] buttons = { keywordButton7, keywordButton10, keywordButton9,
                            keywordButton5, keywordButton8, keywordButton6, keywordButton3,
                            keywordButton2, keywordButton4, keywordButton1 };

            String[] strArray = null;
            while ((j < array.length) && (j < 10)) {
                Logger.info("num = " + j, "arrays[" + j + "].length = " + array[j].length());
                // Only the text before the first separator in the character class, which includes
                // space and '|', becomes the label.
                strArray = array[j].split("[ |\ufffd\ufffd]");
                String name = strArray[0];
                buttons[j].setText(name);
                j++;
            }
            Logger.debug("hgk", "init data is over!");
        }
    }

    /**
     * Fetches the next page of ten keyword tags: page 1 asks for items 1 to 10, page 2 for 11 to
     * 20. The request runs in MusicSearchTask, which is given this activity. keywordPage advances
     * only when a request is sent, so an offline attempt retries the same page.
     */
    public void loadMoreKeywords() {
        String searchUrl = DdstoreRequests.tagsSearchRequest(
                        (keywordPage - 1) * 10 + 1, keywordPage * 10, "", resolution, 1);

        Logger.info("get search keywords request is", " request = " + searchUrl);
        if (DeviceInfo.isNetworkAvailable(this)) {
            keywordTask = new MusicSearchTask(this);
            keywordTask.execute(new String[] { searchUrl });
            keywordPage++;
        } else {
            setListVisibility("gone");
            absLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            showErrorToast(getString(R.string.networkwrong));
        }
    }

    @Override
    public void uploadUserInfo() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSearchDelete:
                // Acts only in search mode, and only when the typed text is non-empty and differs
                // from the hint string R.string.music_text_search.
                if (isSearchMode) {
                    isSearchMode = false;
                    String keyword = searchEdit.getText().toString().trim();

                    if ((!keyword.equals(getString(R.string.music_text_search)))
                                    && (keyword.length() > 0)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        Logger.error("hgk", "btnSearchDelete");
                        resultPage = 1;

                        absLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        setListVisibility("gone");
                        progressLayout.setVisibility(View.VISIBLE);
                        // The request starts first and the old rows are cleared right after, so
                        // the new search fills an empty list from page 1.
                        searchByKeyword("6", keyword, resultPage);
                        clearDisplayItems();

                        DeviceInfo.putSharedString(this, "search_cofig", "choose");
                        // The keyword is also stored so that it appears among later suggestions.
                        loadSuggestions(keyword);
                    }
                }
                break;
            // Clears the results and the field, shows progress and fetches the next batch of
            // keyword tags.
            case R.id.btnMoreSearch:

                clearDisplayItems();

                searchEdit.setText("");

                absLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                setListVisibility("gone");
                progressLayout.setVisibility(View.VISIBLE);
                Logger.error("hgk", "btnMoreSearch");
                loadMoreKeywords();
                break;
            // Any other clicked view is taken to be one of the ten keyword buttons; a blank label
            // is ignored.
            default:
                String keyword = ((Button) view).getText().toString();

                if ((keyword != null) && (!"".equals(keyword.trim()))) {
                    resultPage = 1;
                    absLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    setListVisibility("gone");
                    progressLayout.setVisibility(View.VISIBLE);
                    searchByKeyword("6", keyword, resultPage);
                    loadSuggestions(keyword);
                    // The threshold is raised to 100 before setText so the text change does not
                    // open the dropdown; keywordClicked lets the watcher restore the threshold
                    // afterwards.
                    searchEdit.setText(keyword);
                    searchEdit.setThreshold(100);
                    keywordClicked = true;
                    isSearchMode = false;
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Screen metrics are read before createKeywordButtons(), since every
        // button size and position is scaled from them, and the buttons must exist before
        // bindKeywordClicks() and loadAnimations() use them.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_for_music_search_frame);
        languages = SettingsActivity.getLanguages(this);
        loginUsername = DeviceInfo.getLoginUsername(this);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.edtSearch);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnItemClickListener(this);
        // With threshold 1, suggestions appear after one typed character.
        searchEdit.setThreshold(1);
        searchEdit.setFocusableInTouchMode(true);

        moreSearchButton = (Button) findViewById(R.id.btnMoreSearch);
        // Here moreSearchButton and the list get only touch vibration; the button's click is bound
        // in bindKeywordClicks().
        moreSearchButton.setOnTouchListener(this);
        absLayout = (AbsoluteLayout) findViewById(R.id.absLayout);
        scrollView = (ScrollView) findViewById(R.id.asbScrollView);
        progressLayout = (LinearLayout) findViewById(R.id.progressbarLayout);
        resultListView = (ListView) findViewById(R.id.listViewClassification);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnTouchListener(this);
        resultListView.setOnScrollListener(this);
        resolution = DeviceInfo.getScreenSizeCode(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        playHandler = new SearchListHandler(this);
        // The footer is built once and reused: handleResults() adds it while more pages may follow
        // and removes it after the last one.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading, null);

        TextView foottext = (TextView) footerView.findViewById(R.id.foottext);
        foottext.setText(R.string.loading);
        foottext.setTextColor(Color.GRAY);
        ProgressBar myProgressBar = (ProgressBar) footerView.findViewById(R.id.myprogressbar);
        myProgressBar.setVisibility(ProgressBar.VISIBLE);
        // Disabled so that a tap on the footer does nothing.
        footerView.setClickable(false);
        footerView.setEnabled(false);

        searchDeleteView = (ImageView) findViewById(R.id.btnSearchDelete);
        searchDeleteView.setOnClickListener(this);

        createKeywordButtons();
        bindKeywordClicks();
        loadAnimations();
        progressLayout.setVisibility(View.VISIBLE);
        getIntent();
        // Fixed category id for search; it is only logged here.
        parentId = 6;
        isSearchMode = false;
        Logger.info("MusicCategoryListViewActivity", "parentId = " + parentId);

        initHeaderMenu();
        // refreshData() comes last because it uses the views and the search field set up above.
        refreshData();
    }

    /**
     * Builds the header bar with a single back item and a spacer; its clicks go to
     * SearchHeaderMenuClickListener, which is given this activity.
     */
    private void initHeaderMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width and height are kept in AppConfig.screenWidth and AppConfig.screenHeight.
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
        headerMenu = (HeaderMenu) findViewById(R.id.appHeaderMenu);
        headerMenu.setSpacerWidth(80);
        headerMenu.addItem(new MenuBarItem(headerMenu, R.drawable.goback_unselected,
                        R.drawable.goback_selected, R.string.goback, 0.0f));
        headerMenu.addSpacer(0.0f);
        headerMenu.setOnItemClickListener(new SearchHeaderMenuClickListener(this));
    }

    /**
     * Wires the ten keyword buttons and the more button to onClick(). Buttons created in code have
     * no id, so the keyword buttons fall to its default branch.
     */
    private void bindKeywordClicks() {
        moreSearchButton.setOnClickListener(this);
        keywordButton1.setOnClickListener(this);
        keywordButton2.setOnClickListener(this);
        keywordButton3.setOnClickListener(this);
        keywordButton4.setOnClickListener(this);
        keywordButton5.setOnClickListener(this);
        keywordButton6.setOnClickListener(this);
        keywordButton7.setOnClickListener(this);
        keywordButton8.setOnClickListener(this);
        keywordButton9.setOnClickListener(this);
        keywordButton10.setOnClickListener(this);
    }

    /**
     * Each button gets its own Animation, loaded from its own resource, so all ten can run at
     * once.
     */
    private void loadAnimations() {
        searchTextAnim1 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt1_trans);
        searchTextAnim2 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt2_trans);
        searchTextAnim3 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt3_trans);
        searchTextAnim4 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt4_trans);
        searchTextAnim5 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt5_trans);
        searchTextAnim6 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt6_trans);
        searchTextAnim7 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt7_trans);
        searchTextAnim8 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt8_trans);
        searchTextAnim9 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt9_trans);
        searchTextAnim10 = AnimationUtils.loadAnimation(this, R.anim.anim_search_txt10_trans);
    }

    /**
     * Switches to the keyword panel: shows it, hides the list and progress, then starts each
     * button's animation.
     */
    private void showSearchPanel() {
        absLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        setListVisibility("gone");
        progressLayout.setVisibility(View.GONE);

        RelativeLayout besideLayout = (RelativeLayout) findViewById(R.id.besideLayout);
        besideLayout.invalidate();

        Logger.debug("hgk", "animation is run at before");
        keywordButton1.startAnimation(searchTextAnim1);
        keywordButton2.startAnimation(searchTextAnim2);
        keywordButton3.startAnimation(searchTextAnim3);
        keywordButton4.startAnimation(searchTextAnim4);
        keywordButton5.startAnimation(searchTextAnim5);
        keywordButton6.startAnimation(searchTextAnim6);
        keywordButton7.startAnimation(searchTextAnim7);
        keywordButton8.startAnimation(searchTextAnim8);
        keywordButton9.startAnimation(searchTextAnim9);
        keywordButton10.startAnimation(searchTextAnim10);
        Logger.debug("hgk", "animation is run at behind");
    }

    /**
     * Places ten keyword buttons at fixed fractions of the screen; size comes from scaleSize() and
     * position from scaleWidth() and scaleHeight(). Example on a 480x800 screen: button 1 is 120
     * pixels square at x = 126, y = 14.
     */
    private void createKeywordButtons() {
        // The local lookup shadows the field but finds the same view by id.
        AbsoluteLayout absLayout = (AbsoluteLayout) findViewById(R.id.absLayout);
        AbsoluteLayout.LayoutParams absParams = null;
        absParams = new AbsoluteLayout.LayoutParams(scaleSize(80), scaleSize(80), scaleWidth(0.2634),
                        scaleHeight(0.0187));

        keywordButton1 = new Button(this);
        keywordButton1.setTextSize(16);
        keywordButton1.setBackgroundResource(R.drawable.search_keyword_bg);
        keywordButton1.setTextColor(Color.parseColor("#FF222222"));
        absLayout.addView(keywordButton1, absParams);

        AbsoluteLayout.LayoutParams absParams2 = new AbsoluteLayout.LayoutParams(scaleSize(75),
                        scaleSize(75), scaleWidth(0.675), scaleHeight(0.06566));
        keywordButton2 = new Button(this);
        keywordButton2.setTextSize(15);
        keywordButton2.setTextColor(Color.parseColor("#FF9C01CF"));
        keywordButton2.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton2, absParams2);

        AbsoluteLayout.LayoutParams absParams3 = new AbsoluteLayout.LayoutParams(scaleSize(73),
                        scaleSize(73), scaleWidth(0.4531), scaleHeight(0.1712));
        keywordButton3 = new Button(this);
        keywordButton3.setTextSize(15);
        keywordButton3.setTextColor(Color.parseColor("#FF46CE03"));
        keywordButton3.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton3, absParams3);

        AbsoluteLayout.LayoutParams absParams4 = new AbsoluteLayout.LayoutParams(scaleSize(60),
                        scaleSize(60), scaleWidth(0.1), scaleHeight(0.1735));
        keywordButton4 = new Button(this);
        keywordButton4.setTextSize(12);
        keywordButton4.setTextColor(Color.parseColor("#FF00ADAB"));
        keywordButton4.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton4, absParams4);

        // Button 5 is the only one that is not square: 54 by 52 design units.
        AbsoluteLayout.LayoutParams absParams5 = new AbsoluteLayout.LayoutParams(scaleSize(54),
                        scaleSize(52), scaleWidth(0.328125), scaleHeight(0.31166));
        keywordButton5 = new Button(this);
        keywordButton5.setTextSize(14);
        absLayout.addView(keywordButton5, absParams5);
        keywordButton5.setTextColor(Color.parseColor("#FFFD7100"));
        keywordButton5.setBackgroundResource(R.drawable.search_keyword_bg);

        AbsoluteLayout.LayoutParams absParams6 = new AbsoluteLayout.LayoutParams(scaleSize(60),
                        scaleSize(60), scaleWidth(0.7062), scaleHeight(0.293));
        keywordButton6 = new Button(this);
        keywordButton6.setTextSize(11);
        keywordButton6.setTextColor(Color.parseColor("#FF00ADAB"));
        keywordButton6.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton6, absParams6);

        AbsoluteLayout.LayoutParams absParams7 = new AbsoluteLayout.LayoutParams(scaleSize(60),
                        scaleSize(60), scaleWidth(0.491), scaleHeight(0.4007));
        keywordButton7 = new Button(this);
        keywordButton7.setTextSize(10);
        keywordButton7.setTextColor(Color.parseColor("#FF9C01CF"));
        keywordButton7.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton7, absParams7);

        AbsoluteLayout.LayoutParams absParams8 = new AbsoluteLayout.LayoutParams(scaleSize(57),
                        scaleSize(57), scaleWidth(0.0831), scaleHeight(0.3516));
        keywordButton8 = new Button(this);
        keywordButton8.setTextSize(12);
        keywordButton8.setTextColor(Color.parseColor("#FF222222"));
        keywordButton8.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton8, absParams8);

        AbsoluteLayout.LayoutParams absParams9 = new AbsoluteLayout.LayoutParams(scaleSize(48),
                        scaleSize(48), scaleWidth(0.25125), scaleHeight(0.4562));
        keywordButton9 = new Button(this);
        keywordButton9.setTextSize(12);
        keywordButton9.setTextColor(Color.parseColor("#FF46CE03"));
        keywordButton9.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton9, absParams9);

        AbsoluteLayout.LayoutParams absParams10 = new AbsoluteLayout.LayoutParams(scaleSize(47),
                        scaleSize(47), scaleWidth(0.6853), scaleHeight(0.46916));
        keywordButton10 = new Button(this);
        keywordButton10.setTextSize(11);
        keywordButton10.setTextColor(Color.parseColor("#FFFD7100"));
        keywordButton10.setBackgroundResource(R.drawable.search_keyword_bg);
        absLayout.addView(keywordButton10, absParams10);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This only unbinds and unregisters. The music service keeps running after the activity
        // goes away. The binding is released even if the service never connected.
        if (playConnection != null) {
            unbindService(playConnection);
            playService = null;
            playConnection = null;
        }
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
            playReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only song rows react; page headers and other views are ignored. position indexes
        // displayItems directly, since the list has no header views and the footer comes after all
        // items.
        Logger.error("onItemClick", "view id = " + view.getId());

        if ((view.getId() == R.id.musicItemLayout)
                        && ((displayItems.get(position) instanceof MusicListCategoryItem))) {
            selectedItemPos = position;
            MusicListCategoryItem item = (MusicListCategoryItem) displayItems.get(position);
            OnlineMusicInfo info = null;

            if (item != null) {
                info = item.musicInfo;

                Intent intent = new Intent(this, MusicPlayerActivity.class);
                intent.putExtra("data_music_play_id", info.musicId);
                intent.setAction("action_music_play");
                // If a MusicPlayerActivity is already in the task, CLEAR_TOP closes the activities
                // above it and delivers the intent there.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        if (selectedItemPos > 0) {
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.verbose("MusicSearchListViewActivity", "onResume()");
        // Receiver registration and binding are skipped once the service is bound. The receiver
        // listens for playback, collection and download events so rows can be refreshed.
        if (playConnection == null) {
            Logger.verbose("abc", "regist receiver");
            playReceiver = new MusicSearchReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.telvefen.ddmusic.music.EVENT_START");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_PAUSE");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_PREV");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_NEXT");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_STOP");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_END_PLAY");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_ERROR");
            filter.addAction("com.telvefen.ddmusic.music.EVENT_DESTROYED");
            filter.addAction("com.telvefen.ddle.music.COLLECT_INSERT");
            filter.addAction("com.telvefen.ddle.music.COLLECT_DELETE");
            filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.Downloaded");
            filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.DownloadFail");
            filter.addAction("com.telvefen.ddmusic.UpdateProgressMusic.DownloadCancel");
            filter.addAction("com.telvefen.ddmusic.music.MUSIC_DELETE");
            filter.addAction("com.telvefen.ddmusic.music.MUSIC_DOWNLOADING");
            // The events come from this app only (API 33+ asks for the flag).
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(playReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(playReceiver, filter);
            }

            Intent bindService = new Intent(this, PlayService.class);
            playConnection = new MusicSearchServiceConnection(this);
            // BIND_AUTO_CREATE creates PlayService if needed, and the binder arrives through
            // playConnection. MusicService is started separately; exit() is what stops it.
            bindService(bindService, playConnection, BIND_AUTO_CREATE);
            startService(new Intent(this, MusicService.class));
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstIndex, int visibleCount, int totalCount) {
        Logger.debug("hgk onScroll ", "onScroll ");
        // Loading starts once the last row is visible, there are more pages, no page is pending
        // and the field holds a keyword. resultPage is raised before the request, so handleResults
        // labels the new header with it.
        if ((resultAdapter != null) && (firstIndex + visibleCount == totalCount)
                        && (resultPage < totalPages) && (!isLoadingMore)) {
            String keyword = searchEdit.getText().toString().trim();

            // An empty field means there is nothing to page.
            if (!"".equals(keyword)) {
                resultPage++;
                isLoadingMore = true;
                searchByKeyword("6", keyword, resultPage);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN vibrates; returning false leaves the touch to normal click and scroll
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            VibrationHelper.vibrateTouch(getApplicationContext());
        }

        return false;
    }

    // Static accessors used by the unnamed helpers (tasks, handlers, receiver, watcher).
    public static int getErrorWhat() {
        return errorWhat;
    }

    public static int getTagsLoadedWhat(MusicSearchListViewActivity a) {
        return a.tagsLoadedWhat;
    }

    /**
     * The list must be an ArrayList, or the cast throws ClassCastException.
     */
    public static void setResultList(MusicSearchListViewActivity a, List list) {
        a.resultList = (ArrayList) list;
    }

    public static ArrayList getResultList(MusicSearchListViewActivity a) {
        return a.resultList;
    }

    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList getKeywordList(MusicSearchListViewActivity a) {
        return a.keywordList;
    }

    public static void setKeywordPage(MusicSearchListViewActivity a, int page) {
        a.keywordPage = page;
    }

    public static void setListVisibilityFrom(MusicSearchListViewActivity a, String flag) {
        a.setListVisibility(flag);
    }

    public static LinearLayout getProgressLayout(MusicSearchListViewActivity a) {
        return a.progressLayout;
    }

    public static AbsoluteLayout getAbsLayout(MusicSearchListViewActivity a) {
        return a.absLayout;
    }

    public static ScrollView getScrollView(MusicSearchListViewActivity a) {
        return a.scrollView;
    }

    public static void showSearchPanelFrom(MusicSearchListViewActivity a) {
        a.showSearchPanel();
    }

    public static void showErrorToastFrom(MusicSearchListViewActivity a, String errorMsg) {
        a.showErrorToast(errorMsg);
    }

    public static AutoCompleteTextView getSearchEdit(MusicSearchListViewActivity a) {
        return a.searchEdit;
    }

    /**
     * Stored as given; the rest of the class reads null as the service not being bound.
     */
    public static void setPlayService(MusicSearchListViewActivity a, IPlayService service) {
        a.playService = service;
    }

    /** Rows take the play state as soon as the service is bound. */
    public static void onPlayServiceConnected(MusicSearchListViewActivity a) {
        a.refreshPlayState();
    }

    public static IPlayService getPlayService(MusicSearchListViewActivity a) {
        return a.playService;
    }

    public static ArrayList getDisplayItems(MusicSearchListViewActivity a) {
        // The live list shared with the adapter; callers that change it must refresh the adapter.
        return a.displayItems;
    }

    public static void refreshPlayStateFrom(MusicSearchListViewActivity a) {
        a.refreshPlayState();
    }

    public static void exitAppFrom(MusicSearchListViewActivity a) {
        // Goes through exit(), which also stops MusicService and finishes the activity.
        a.exit();
    }

    public static void setSearchMode(MusicSearchListViewActivity a, boolean searchMode) {
        a.isSearchMode = searchMode;
    }

    /** True once after a keyword tap: the watcher then gives the dropdown back its threshold. */
    public static boolean takeKeywordClicked(MusicSearchListViewActivity a) {
        boolean clicked = a.keywordClicked;
        a.keywordClicked = false;
        return clicked;
    }

}
