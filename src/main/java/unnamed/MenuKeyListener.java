/*
 * Hides the view it listens on when the menu key arrives, for both key down and key up. Returning
 * false leaves the event to other handlers.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener
{
	final HeaderMenuController controller;

	MenuKeyListener (final HeaderMenuController controller)
	{
		this.controller = controller;
	}

	public boolean onKey (View view, int key, KeyEvent event)
	{
		if (key == KeyEvent.KEYCODE_MENU)
		{
			view.setVisibility (View.GONE);
		}
		return false;
	}
}
