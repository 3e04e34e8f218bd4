/*
 * Base for header menu items. It forwards clicks to the menu and calls the onEnter and onLeave
 * hooks, which are empty here, as the item gains or loses focus or a touch enters or leaves it.
 * The selected item gets no onLeave on focus loss and ignores touches.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.telvefen.ddmusic.customerview.HeaderMenu;

public abstract class BaseMenuItem extends HeaderMenuItem implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

	/**
	 * False while a touch is inside the item, so each crossing fires its hook only once.
	 */
	private boolean active = true;

	public BaseMenuItem(HeaderMenu menu, float ratio) {
		super(menu, ratio);
	}

	@Override
	public void onClick(View v) {
		menu.performItemClick(this);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		int myIndex = menu.indexOfItem(this);
		if(hasFocus)
			onEnter();
		else if(menu.getSelectedIndex() != myIndex)
			onLeave();

	}

	public void onEnter() {
		
	}

	public void onLeave() {

	}



	@Override
	public boolean onTouch(View v, MotionEvent event) { 

		if(menu.indexOfItem(this) != menu.getSelectedIndex())
		{

			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				VibrationHelper.vibrateTouch(menu.getContext());
				active = false;
				onEnter();
			}
			else if((event.getAction() == MotionEvent.ACTION_MOVE))
			{
				// Outside the view's bounds, for example x = -3 or y greater than getHeight.
				if((0 > event.getX() || 0 > event.getY()) || (event.getX()>v.getWidth() || event.getY()>v.getHeight()))
				{
					if(!active)
					{
						active = true;
						onLeave();
					}
				}
				else if(active)

				{
					
					onEnter();
					active = false;
				}
			}
		}
		// Returning false lets the touch go on to the click listener.
		return false;
	}
}
