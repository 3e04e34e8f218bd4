/*
 * Runnable that registers the typed user on the server and reports back through the Login handler.
 * It hashes the password, builds a register request with the IMSI and channel number, and sends
 * it. On a body result of "0" it stores the credentials in preferences, triggers login and sends
 * message 5. Failures and exceptions send message 9.
 */
package unnamed;

import com.telvefen.ddmusic.Login;

public class RegisterTask implements Runnable {
	final Login login;

	public RegisterTask(Login login) {
		this.login = login;
	}

	@Override
	public void run() {
		Logger.info("Data Thread", "sync data from server.");
		try {
			String json = null;
			UserInfo userInfo = new UserInfo();
			userInfo.name = Login.getRegisterName(login);
			userInfo.password = Login.getPasswordHasher(login).md5(
					Login.getRegisterPassword(login));
			json = DdstoreRequests.registerRequest(userInfo, Login.getImsi(login),
					Login.getChannelNumber(login));
			Logger.info("====>register_json", "request created");
			String getRegisterResult = NetworkUtils.sendAndReceive(json);
			Logger.debug("lxs", "getRegisterResult" + getRegisterResult);
			// checkTransId returns null only for an "error_ack" reply; that, no reply at all and any
			// other result than "0" send message 9.
			if (getRegisterResult != null && JsonUtils.checkTransId(getRegisterResult) != null) {
				String result = JsonUtils.getBodyField(getRegisterResult, "result");
				Logger.debug("lxs", "result" + result);
				if ("0".equals(result)) {
					// The login name is the MD5 of the user name with "helloworld" appended, e.g.
					// name abcdef hashes "abcdefhelloworld"; the same value is stored as
					// login_username.
					Login.setLoginName(login, Login.getPasswordHasher(login).md5(Login.getRegisterName(login) + "helloworld"));
					PrefsHelper.putStringPref(login, "username", Login.getRegisterName(login));
					PrefsHelper.putStringPref(login, "login_username", Login.getPasswordHasher(login).md5(Login.getRegisterName(login) + "helloworld"));
					// getRegisterPassword holds the typed password here, so only its hash is stored.
					PrefsHelper.putStringPref(login, "password", Login.getPasswordHasher(login).md5(Login.getRegisterPassword(login)));
					PrefsHelper.putStringPref(login, "login_ack", "login_ack");
					Login.triggerLogin(login);
					Login.getLoginHandler(login).sendEmptyMessage(5);
				} else {
					Login.getLoginHandler(login).sendEmptyMessage(9);
				}
			} else {
				Login.getLoginHandler(login).sendEmptyMessage(9);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Login.getLoginHandler(login).sendEmptyMessage(9);
		}
	}
}
