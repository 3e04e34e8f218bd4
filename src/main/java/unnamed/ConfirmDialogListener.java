/*
 * Handles a dialog button click by passing the wrapped CustomDialog and true to
 * DialogHelper.setDialogShowing, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.Login;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final CustomDialog dialog;
	final Login login;

	public ConfirmDialogListener(Login login, CustomDialog dialog) {
		this.dialog = dialog;
		this.login = login;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogHelper.setDialogShowing(this.dialog, true);
	}
}
