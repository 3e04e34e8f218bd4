/*
 * Header menu listener for the login screen: tapping item 0 finishes the activity, and any other
 * position does nothing.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.customerview.HeaderMenu;

public class LoginMenuListener implements HeaderMenu.OnItemClickListener {
	final Login activity;

	public LoginMenuListener(Login activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(View view, int position) {
		switch (position) {
		case 0:
			activity.finish();
			break;
		}
	}
}
