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
	 * The third field is the confirm-password input, stored through setConfirmPassword and then
	 * compared with the password.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Login.setRegisterName(login, Login.getRegisterNameInput(login).getText().toString()
				.trim());
		Login.setRegisterPassword(login, Login.getRegisterPwdInput(login).getText().toString()
				.trim());

		Login.setConfirmPassword(login, Login.getConfirmPwdInput(login).getText().toString()
				.trim());

		// user names and passwords must be plain ASCII and within the allowed lengths
		if (Login.getRegisterName(login).length() > 5
				&& Login.getRegisterName(login).length() < 31
				&& Login.getRegisterName(login).getBytes().length == Login.getRegisterName(login)
						.length()) {
			// The password must be 6 to 15 characters and the user name 6 to 30. Equal byte and
			// char counts mean each character encodes to a single byte.
			if (Login.getRegisterPassword(login).length() > 5
					&& Login.getRegisterPassword(login).length() < 16
					&& Login.getRegisterPassword(login).getBytes().length == Login.getRegisterPassword(login)
							.length()) {
				// A password that differs from its confirmation shows error 3 and sends nothing.
				if (!Login.getRegisterPassword(login).equals(Login.getConfirmPassword(login)) || "".equals(Login.getRegisterPassword(login))) {
					Login.showMessage(login, login.getText(R.string.register_erroe3)
							.toString());
				} else {
					// With a network, registerRunnable runs on a new thread behind a loading dialog.
					// Without one, only a message dialog is shown.
					if (DeviceInfo.isNetworkAvailable(login)) {
						Login.setLoadingDialog(login, new LoadingDialog(login,
								R.string.dialog_connection));
						Login.getLoadingDialog(login).show();
						try {
							Thread t = new Thread(login.registerRunnable);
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
