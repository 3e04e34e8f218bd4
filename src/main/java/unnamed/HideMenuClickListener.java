/*
 * Click listener that closes the given activity's menu by calling hideMenu on every click.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.BaseActivity;

public class HideMenuClickListener implements View.OnClickListener {

	final BaseActivity activity;

	public HideMenuClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.hideMenu();
	}

}
