package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.HomePageActivity;

/**
 * OK of the splash's network-error dialog and of its exit confirmation: the splash closes and the app exits.
 */
public class HomeExitListener implements DialogInterface.OnClickListener {
	final HomePageActivity activity;

	public HomeExitListener(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
