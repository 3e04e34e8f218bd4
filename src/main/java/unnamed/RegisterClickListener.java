package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.R;

public class RegisterClickListener implements DialogInterface.OnClickListener {
	final Login login;

	public RegisterClickListener(Login login) {
		this.login = login;
	}

	/**
	 * The third field is the confirm-password input, stored through setRegisterPhone and then
	 * compared with the password.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Login.setSavedUser(login, Login.getRegisterNameInput(login).getText().toString()
				.trim());
		Login.setHashedPassword(login, Login.getRegisterPwdInput(login).getText().toString()
				.trim());

		Login.setRegisterPhone(login, Login.getConfirmPwdInput(login).getText().toString()
				.trim());

		// user names and passwords must be plain ASCII and within the allowed lengths
		if (Login.getSavedUser(login).length() > 5
				&& Login.getSavedUser(login).length() < 31
				&& Login.getSavedUser(login).getBytes().length == Login.getSavedUser(login)
						.length()) {
			// The password must be 6 to 15 characters and the user name 6 to 30. Equal byte and
			// char counts mean each character encodes to a single byte.
			if (Login.getHashedPassword(login).length() > 5
					&& Login.getHashedPassword(login).length() < 16
					&& Login.getHashedPassword(login).getBytes().length == Login.getHashedPassword(login)
							.length()) {
				// A password that differs from its confirmation shows error 3 and sends nothing.
				if (!Login.getHashedPassword(login).equals(Login.getRegisterPhone(login)) || "".equals(Login.getHashedPassword(login))) {
					Login.showMessage(login, login.getText(R.string.register_erroe3)
							.toString());
				} else {
					// With a network, loginRunnable runs on a new thread behind a loading dialog.
					// Without one, only a message dialog is shown.
					if (DeviceInfo.isNetworkAvailable(login)) {
						Login.setLoadingDialog(login, new LoadingDialog(login,
								R.string.dialog_connection));
						Login.getLoadingDialog(login).show();
						try {
							Thread t = new Thread(login.loginRunnable);
							t.start();
						} catch (IllegalThreadStateException e) {
							e.printStackTrace();
						}
					} else {
						DialogHelper
								.createMessageDialog(login, R.string.nethint,
										R.string.msg_networkerror).show();
					}
				}
			} else {
				Login.showMessage(login, login.getText(R.string.register_erroe2)
						.toString());
			}
		} else {
			Login.showMessage(login, login.getText(R.string.register_erroe1)
					.toString());
		}

	}
}
