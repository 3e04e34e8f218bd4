/*
 * Handles taps on the activity's popup menu. It closes the menu, reads the tapped item's id and
 * runs the action chosen by that id. Some actions run directly, such as dialogs, services,
 * activities and dim mode. Others are passed to the activity's UI handler as message codes.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvefen.ddmusic.AppDownloadActivity;
import com.telvefen.ddmusic.BaseActivity;
import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.player.ScannerService;

/**
 * BaseActivity 中PopupMenu 选项的监听器
 */
public class PopupMenuClickListener implements AdapterView.OnItemClickListener {

	final BaseActivity activity;

	public PopupMenuClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Logger.info("BaseActivity", "arg2 = " + position);
		// If there is no popup menu, the tap is ignored.
		if (activity.menuPopup != null) {
			activity.hideMenu();
			// The action follows the item's id, not its position in the list.
			int menu = activity.menuPopup.getItem(position).id;
			LayoutInflater inflater = LayoutInflater
					.from(activity);

			switch (menu) {
			case 0: {
				AlertDialogBuilder builder = new AlertDialogBuilder(activity);
				builder.setMessage(R.string.title_create_playlist);
				View dialogView = inflater.inflate(
						R.layout.dialog_create_playlist, null);
				final EditText playlistName = (EditText) dialogView
						.findViewById(R.id.dialogText);
				builder.setCustomView(dialogView);
				// The listener is given the text field, so the entered name is available to it
				// when OK is pressed.
				builder.setPositiveButton(R.string.dialog_okbtn,
						new CreatePlaylistListener(this, playlistName));
				builder.setNegativeButton(R.string.dialog_closebtn, null);
				builder.show();
				break;
			}
			case 1:
				BaseActivity.getUiHandler(activity).sendEmptyMessage(10004);
				break;
			case 2:
				BaseActivity.getUiHandler(activity).sendEmptyMessage(10005);
				break;
			case 3:
				BaseActivity.getUiHandler(activity).sendEmptyMessage(10006);
				break;
			case 4: {
				// Any waiting dialog that is already shown is dismissed before a new one appears
				// and the scanner service starts.
				activity.dismissWaitingDialog();
				activity.showWaitingDialog();
				Intent intent = new Intent(activity, ScannerService.class);
				activity.startService(intent);
				break;
			}
			case 5:
				BaseActivity.getUiHandler(activity).sendEmptyMessage(10008);
				break;
			case 6: {
				Intent iStartDownload = new Intent(activity,
						AppDownloadActivity.class);
				// REORDER_TO_FRONT brings an existing download activity instance forward instead
				// of starting a second one.
				iStartDownload.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(iStartDownload);
				break;
			}
			case 7:
				BaseActivity.getUiHandler(activity).sendEmptyMessage(10007);
				break;
			case 8: {
				// Ids 8 and 9 switch dim screen and the menu's night mode together, so the two
				// stay in step.
				activity.setDimScreen(true);
				activity.menuPopup.setNightMode(true);
				break;
			}
			case 9: {
				activity.setDimScreen(false);
				activity.menuPopup.setNightMode(false);
				break;
			}
			case 10: {
				AlertDialogBuilder builder = new AlertDialogBuilder(activity);
				builder.setMessage(R.string.menu_help_update);
				View dialogView = inflater.inflate(R.layout.about_dialog,
						null);
				TextView version = (TextView) dialogView
						.findViewById(R.id.txtAboutVersion);
				String cVersion = BaseActivity.getPackageInfo(activity)
						.versionName;
				// The about_version string is a format whose placeholder takes the package's
				// versionName.
				version.setText(String.format(activity
						.getString(R.string.about_version), cVersion));
				builder.setCustomView(dialogView);
				builder.setPositiveButton(R.string.dialog_okbtn, null);
				builder.show();
				break;
			}
			case 11: {
				activity.menuPopup.hide();
				// The popup is hidden, BaseActivityRunnable is started on its own thread, and then
				// the EVENT_DESTROYED action is broadcast.
				new Thread(new BaseActivityRunnable(this)).start();
				Intent intent = new Intent("com.telvefen.ddmusic.music.EVENT_DESTROYED");
				activity.sendBroadcast(intent);
				break;
			}
			case 12: {
				Intent i = new Intent(activity, Login.class);
				activity.startActivity(i);
				break;
			}
			// Unknown ids do nothing.
			default:
				break;
			}
		}
	}
}
