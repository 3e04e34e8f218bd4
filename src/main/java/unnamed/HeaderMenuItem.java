/*
 * Base for the items of a HeaderMenu: each subclass builds its own view in createView, and dpToPx
 * converts sizes using the menu context's display density.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.customerview.HeaderMenu;

public abstract class HeaderMenuItem {

    public HeaderMenuItem(HeaderMenu menu, float ratio) {
        this.menu = menu;
        this.ratio = ratio;
    }

    public abstract View createView();

    protected int dpToPx(int dp) {
        final float scale = menu.getContext().getResources().getDisplayMetrics().density;
        // The cast truncates, so 3 dp at density 1.5 is 4.5 and gives 4 px.
        return (int) (dp * scale);
    }

    protected HeaderMenu menu;
    protected float ratio;
}
