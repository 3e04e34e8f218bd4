/*
 * Drives an options menu panel shown in a GridView. A fixed table of 13 entries is the source.
 * Each show*Menu method picks a screen-specific array from it and passes it to MenuAdapter. The
 * night-mode flag is read once from the "ddmusic" preferences at construction; setNightMode
 * changes only the in-memory flag. Before any array is handed out, updateNightModeItem swaps its
 * toggle slot between the night and day entries. show and hide switch the root view's visibility,
 * and the root view carries the key listener.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telvefen.ddmusic.R;

public class HeaderMenuController
{
    /**
     * Each entry's index equals the id passed as its first argument, and the show*Menu arrays pick
     * entries by that index. Entries 4 and 5 share the scan icon; entries 8 and 9 share the
     * night-mode icon.
     */
    private static final MenuEntry[] MENU_ITEMS = new MenuEntry[13];

    static
    {
        MENU_ITEMS[0] = new MenuEntry( 0, R.drawable.main_menu_add_playlist,  R.string.menu_new_playlist);
        MENU_ITEMS[1] = new MenuEntry( 1, R.drawable.main_menu_search  ,  R.string.menu_search_lyric);
        MENU_ITEMS[2] = new MenuEntry( 2, R.drawable.main_menu_playmode,  R.string.menu_play_mode);
        MENU_ITEMS[3] = new MenuEntry( 3, R.drawable.main_menu_ringtone,  R.string.menu_ringtone);
        MENU_ITEMS[4] = new MenuEntry( 4, R.drawable.main_menu_scan    , R.string.menu_scan_local);
        MENU_ITEMS[5] = new MenuEntry( 5, R.drawable.main_menu_scan    , R.string.menu_scan_to);
        MENU_ITEMS[6] = new MenuEntry( 6, R.drawable.main_menu_downmanager    , R.string.menu_download_manager);
        MENU_ITEMS[7] = new MenuEntry( 7, R.drawable.main_menu_closetime  ,  R.string.menu_closetime);
        MENU_ITEMS[8] = new MenuEntry( 8, R.drawable.main_menu_nightmode  ,  R.string.menu_night_mode);
        MENU_ITEMS[9] = new MenuEntry( 9, R.drawable.main_menu_nightmode  ,  R.string.menu_day_mode);
        MENU_ITEMS[10] = new MenuEntry(10,R.drawable.main_menu_help,  R.string.menu_help_update);
        MENU_ITEMS[11] = new MenuEntry(11,R.drawable.main_menu_quit,  R.string.menu_exit);
        MENU_ITEMS[12] = new MenuEntry(12,R.drawable.main_menu_login,  R.string.menu_login);
    }

    private View rootView;
    private boolean nightMode;
    private SharedPreferences preferences;
    private MenuAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Stays null until a show*Menu method runs, so getItem and the adapter have no entries before
     * then.
     */
    private MenuEntry[] currentItems = null;

    public HeaderMenuController(View rootView, Context context, AdapterView.OnItemClickListener itemClickListener)
    {
        this.rootView = rootView;

        this.itemClickListener = itemClickListener;

        // Set on the root view, which show() focuses, so the listener receives the panel's key
        // events.
        rootView.setOnKeyListener(new MenuKeyListener(this));

        GridView menuListView = (GridView)rootView.findViewById(R.id.menu_gridview);

        preferences = context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE);
        // Read only here; setNightMode does not write the preference back.
        nightMode = preferences.getBoolean("night_mode", false);

        // The adapter starts with the still-null item array and is refilled by every show*Menu and
        // setNightMode call.
        adapter = new MenuAdapter(this, context, currentItems);

        menuListView.setAdapter(adapter);
        // Without a listener, taps on grid cells are not handled.
        if (this.itemClickListener!=null)
        {
            menuListView.setOnItemClickListener(this.itemClickListener);
        }
    }
    
    // The day/night toggle is the third entry from the end of every menu
    private void updateNightModeItem()
    {
        if (currentItems != null)
        {
            // The search menu has 10 entries, so the slot is index 7. The logged-out menu has 6
            // entries, so the slot is index 3.
            int index = currentItems.length - 3;
            // Guards against an array shorter than 3.
            if (index >= 0)
            {
                // With night mode on, the slot gets the entry labelled menu_day_mode; otherwise it
                // gets menu_night_mode.
                if (nightMode)
                {
                    currentItems[index] = MENU_ITEMS[9];
                }
                else
                {
                    currentItems[index] = MENU_ITEMS[8];
                }
            }
        }
    }

    public MenuEntry getItem(int position)
    {
        // position indexes the current array with no bounds check.
        return currentItems[position];
    }

    public void showSearchMenu()
    {
        // Each list is written with entry 9 in the toggle slot, but updateNightModeItem overwrites
        // that slot to match the current flag.
        currentItems = new MenuEntry[] {
                MENU_ITEMS[1],
                MENU_ITEMS[2],
                MENU_ITEMS[3],
                MENU_ITEMS[4],
                MENU_ITEMS[5],
                MENU_ITEMS[6],
                MENU_ITEMS[7],
                MENU_ITEMS[9],
                MENU_ITEMS[10],
                MENU_ITEMS[11]
        };

        updateNightModeItem();
        adapter.setItems(currentItems);
    }
    
    public void setNightMode(boolean enable)
    {
        nightMode = enable;
        
        // Redraws the current menu in place; if no menu has been shown yet, the adapter gets null
        // again.
        updateNightModeItem();
        adapter.setItems(currentItems);
    }

    public void showNewPlaylistMenu()
    {
        currentItems = new MenuEntry[] {
                MENU_ITEMS[0],
                MENU_ITEMS[4],
                MENU_ITEMS[5],
                MENU_ITEMS[6],
                MENU_ITEMS[7],
                MENU_ITEMS[9],
                MENU_ITEMS[10],
                MENU_ITEMS[11]
        };

        updateNightModeItem();
        adapter.setItems(currentItems);
    }
    
    public void showPlayerMenu()
    {
        currentItems = new MenuEntry[] {
                
                MENU_ITEMS[2],
                MENU_ITEMS[4],
                MENU_ITEMS[5],
                MENU_ITEMS[6],
                MENU_ITEMS[7],
                MENU_ITEMS[9],
                MENU_ITEMS[10],
                MENU_ITEMS[11]
        };

        updateNightModeItem();
        adapter.setItems(currentItems);
    }
    
    public void showLoggedOutMenu()
    {
        currentItems = new MenuEntry[] {
                MENU_ITEMS[12],
                MENU_ITEMS[6],
                MENU_ITEMS[7],
                MENU_ITEMS[9],
                MENU_ITEMS[10],
                MENU_ITEMS[11]
        };

        updateNightModeItem();
        adapter.setItems(currentItems);
    }

    public boolean isVisible()
    {
        return rootView.getVisibility()==View.VISIBLE;
    }

    public void show()
    {
        rootView.setVisibility(View.VISIBLE);
        // Focus lets the root view's key listener receive keys while the panel is visible.
        rootView.requestFocus();
    }

    public void hide()
    {
        // GONE also removes the panel from layout, not just from view.
        rootView.setVisibility(View.GONE);
    }
}
