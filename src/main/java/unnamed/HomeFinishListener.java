package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.HomePageActivity;

/**
 * OK of the splash's exit confirmation: the splash closes.
 */
public class HomeFinishListener implements DialogInterface.OnClickListener {
	final HomePageActivity activity;

	public HomeFinishListener(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
