package unnamed;

import android.content.DialogInterface;
import android.widget.CheckedTextView;

import com.telvefen.ddmusic.BaseActivity;

/**
 * OK of the exit confirmation: with "run in background" checked the task only goes to the back;
 * otherwise the user's stats are sent and EVENT_DESTROYED closes every screen and the player.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	final CheckedTextView chkBackground;

	public ExitConfirmListener(BaseActivity activity, CheckedTextView chkBackground) {
		this.activity = activity;
		this.chkBackground = chkBackground;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (chkBackground.isChecked()) {
			activity.moveTaskToBack(true);
		} else {
			new Thread() {
				public void run() {
					BaseActivity.triggerUploadUserInfo(activity);
				}
			}.start();
		}
	}
}
