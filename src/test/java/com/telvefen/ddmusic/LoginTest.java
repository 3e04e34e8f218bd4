/*
 * Exercises login, registration, password retrieval and the account centre against the store
 * server that StoreStub starts before each test. Every account gets a fresh name from newName, so
 * tests sharing one server do not collide. Server-side state is set directly through
 * DdstoreRequests and NetworkUtils, while the app is driven through its screens, with waitFor
 * idling the main looper until worker-thread results arrive. Results are read back from
 * PrefsHelper preferences, AppConfig statics, StoreDatabase, toasts and the next started activity.
 * answerOnce puts a one-shot socket server in the store's place for a reply the store does not
 * give.
 */
package com.telvefen.ddmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.DdstoreRequests;
import unnamed.MusicCollect;
import unnamed.JsonUtils;
import unnamed.OnlineMusicInfo;
import unnamed.Md5Hasher;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

/** Account centre, login, register and password retrieval against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * One hasher serves the static helpers and all tests.
	 */
	static final Md5Hasher MD5 = new Md5Hasher();
	/**
	 * Per-JVM counter that newName appends, so two names differ even if nanoTime repeats.
	 */
	static int count;

	@Before
	public void server() throws Exception {
		StoreStub.start();
	}

	static String newName() {
		// Base-36 nanoTime plus the counter; with count at 5 the name ends in "5" and count
		// becomes 6.
		return "user" + Long.toString(System.nanoTime(), 36) + (count++);
	}

	static String key(String name) {
		// The tests compare this md5 of name + "helloworld" with the login_username preference and
		// AppConfig.accountKey, and use it as the key in requests sent straight to the server.
		return MD5.md5(name + "helloworld");
	}

	/** Runs the main looper until the condition holds (worker threads post to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds with a 20 ms sleep, about 20 seconds, before fail.
		for (int i = 0; i < 1000; i++) {
			// Idles before the first check, so work already posted counts at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void clickPositive(Dialog dialog) {
		dialog.findViewById(android.R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The next activity the given one started, or null. */
	static String next(Activity activity) {
		// Removes the intent it returns, so a second call gives the next started activity or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Registers an account straight on the server (as another phone would). */
	static void serverRegister(String name, String password) {
		UserInfo user = new UserInfo();
		user.name = name;
		// Sends the md5 of the password, as the app's own requests do.
		user.password = MD5.md5(password);
		// A non-null result from checkTransId is taken as success; the two further arguments are
		// fixed values for this request.
		assertNotNull(JsonUtils.checkTransId(NetworkUtils.sendAndReceive(DdstoreRequests.registerRequest(user, "460001234567890", "1"))));
	}

	static UserInfo serverProfile(String name) {
		// Fetches the profile with a sync_userinfo_req keyed by the account key and maps the reply
		// with parseUserInfo.
		return JsonUtils.parseUserInfo(NetworkUtils.sendAndReceive(DdstoreRequests.userRequest("sync_userinfo_req", key(name))));
	}

	/** Points the app at a server of this test that answers the next request with the given reply. */
	static void answerOnce(String reply) throws Exception {
		ServerSocket server = new ServerSocket(0);
		// The app's next connection goes to this port; tests that use this restart StoreStub
		// afterwards to restore the usual one.
		System.setProperty("ddmusic.server.port", String.valueOf(server.getLocalPort()));
		new Thread(() -> {
			// Accepts exactly one connection and closes both sockets after replying.
			try (ServerSocket s = server; Socket c = s.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				// The request begins with a 4-byte big-endian length that counts itself, so a
				// value of 100 leaves 96 bytes to drain before the reply is sent.
				in.readFully(new byte[in.readInt() - 4]);
				// two chars give the body length, as the store frames its replies
				int length = reply.getBytes(StandardCharsets.UTF_8).length;
				// Char 0 and char length are encoded with the body; each char is one UTF-8 byte
				// while the length is below 128, as for the reply used here.
				c.getOutputStream().write((new String(new char[] { 0, (char) length }) + reply).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** Logs in through the login form; returns the finished screen. */
	static Login login(String name, String password) throws Exception {
		Login login = open(Login.class);
		type(login.getWindow().getDecorView(), R.id.login_name, name);
		type(login.getWindow().getDecorView(), R.id.login_password, password);
		login.findViewById(R.id.login_sub).performClick();
		// Success finishes the screen; failure hides the loading dialog while the screen stays
		// open.
		waitFor(() -> login.isFinishing() || !Login.getLoadingDialog(login).isShowing());
		return login;
	}

	/** Registers through the register dialog; returns the screen. */
	static Login register(String name, String password, String confirm) throws Exception {
		Login login = open(Login.class);
		// The register button opens a dialog, the latest one, whose fields are filled below.
		login.findViewById(R.id.userregister).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog.getWindow().getDecorView(), R.id.registername, name);
		type(dialog.getWindow().getDecorView(), R.id.register_pwd, password);
		type(dialog.getWindow().getDecorView(), R.id.notarze_pwd, confirm);
		clickPositive(dialog);
		// The loading dialog is null when the form's checks reject the input before any request
		// goes out, so there is nothing to wait for.
		if (Login.getLoadingDialog(login) != null)
			waitFor(() -> login.isFinishing() || !Login.getLoadingDialog(login).isShowing());
		return login;
	}

	@Test
	public void popupLoginEntryOpensTheFormWhenLoggedOutAndTheAccountCentreWhenLoggedIn() throws Exception {
		BaseActivity host = open(BaseActivity.class);
		View popup = LayoutInflater.from(host).inflate(R.layout.menu_popup, null);
		// Attaches the popup to a plain BaseActivity; entry 0 of the logged-out menu starts Login.
		host.attachMenuPopup(popup);
		host.menuPopup.showLoggedOutMenu();
		GridView grid = (GridView) popup.findViewById(R.id.menu_gridview);
		grid.performItemClick(null, 0, 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		Login form = Robolectric.buildActivity(Login.class, intent).setup().get();
		assertFalse(form.isFinishing());
		assertNotNull(form.findViewById(R.id.login_sub));

		// Storing "login_ack" under "login_ack" marks a logged-in user; the same intent then makes
		// Login finish at once and forward to the account centre.
		PrefsHelper.putStringPref(host, "login_ack", "login_ack");
		Login centre = Robolectric.buildActivity(Login.class, intent).setup().get();
		assertTrue(centre.isFinishing());
		assertEquals(UserInformatiomActivity.class.getName(), next(centre));
	}

	@Test
	public void needLoginDialogOpensTheLoginForm() throws Exception {
		Activity host = open(Activity.class);
		// With no login, toggling a favourite opens a dialog whose positive button starts Login.
		unnamed.MarketMusicControl.toggleCollect(host, new OnlineMusicInfo());
		clickPositive(ShadowDialog.getLatestDialog());
		assertEquals(Login.class.getName(), next(host));
	}

	@Test
	public void goodLoginStoresTheSessionAndOpensTheAccountCentre() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		Login login = login(name, "secret1");
		assertTrue(login.isFinishing());
		assertEquals(UserInformatiomActivity.class.getName(), next(login));
		assertEquals("login_ack", PrefsHelper.getStringPref(login, "login_ack"));
		// username holds the raw name, login_username the derived key, and password the md5 of the
		// password.
		assertEquals(name, PrefsHelper.getStringPref(login, "username"));
		assertEquals(key(name), PrefsHelper.getStringPref(login, "login_username"));
		assertEquals(MD5.md5("secret1"), PrefsHelper.getStringPref(login, "password"));
		assertEquals(key(name), AppConfig.accountKey);
		StoreDatabase db = new StoreDatabase(login);
		db.getWritableDb();
		assertEquals(name, db.getUserInfo().nickname);
		// The score rules are saved locally with the login; "edition" is 3 here.
		assertEquals(3, db.getScoreRule("edition"));
		db.close();

		// the main screen's online page leads the logged-in user back to the account centre
		MusicPlayerActivityTest.startService(RuntimeEnvironment.getApplication());
		MusicPlayerActivity main = open(MusicPlayerActivity.class);
		// These helper clicks go through the main screen's headers and menu to the entry that
		// starts Login.
		MusicPlayerActivityTest.clickHeader(main, 2);
		MusicPlayerActivityTest.clickHeader(main, 3);
		MusicPlayerActivityTest.clickMenu(main, 12);
		Login entry = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(UserInformatiomActivity.class.getName(), next(entry));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		Login login = login(name, "secret2");
		assertFalse(login.isFinishing());
		// The toast shows the error text from the server's reply as it stands.
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		// An unset preference reads as "", so the failed login stored no session.
		assertEquals("", PrefsHelper.getStringPref(login, "login_ack"));
	}

	@Test
	public void loginReplyOtherThanTheAcknowledgementEndsTheWaitWithAMessage() throws Exception {
		// Cleared so the toast cannot show a message left by an earlier test.
		AppConfig.errorMessage = "";
		// A well-formed reply with the wrong transid: the screen must treat anything but a login
		// acknowledgement as failure.
		answerOnce("{\"ddstore\":{\"head\":{\"transid\":\"update_ack\"},\"body\":{\"update\":\"0\"}}}");
		try {
			Login login = login(newName(), "secret1");
			assertFalse(login.isFinishing());
			assertEquals(login.getString(R.string.msg_networkerror), ShadowToast.getTextOfLatestToast());
		} finally {
			// Points the app back at StoreStub's server even when the assertions fail.
			StoreStub.start();
		}
	}

	@Test
	public void startWithTheRegisterFlagLogsInAgainWithTheSavedName() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		Activity host = open(Activity.class);
		PrefsHelper.putStringPref(host, "login_ack", "login_ack");
		// register_ok "1" together with the saved key and md5 password makes Login log in again as
		// soon as it opens.
		PrefsHelper.putStringPref(host, "register_ok", "1");
		PrefsHelper.putStringPref(host, "login_username", key(name));
		PrefsHelper.putStringPref(host, "password", MD5.md5("secret1"));
		// Cleared so the later assertion shows that this new login set it.
		AppConfig.accountKey = "";
		Login login = open(Login.class);
		assertTrue(login.isFinishing());
		assertEquals(UserInformatiomActivity.class.getName(), next(login));
		// the login goes out on a worker thread and brings the profile
		waitFor(() -> name.equals(UserInfoTest.localUser().nickname));
		assertEquals(key(name), AppConfig.accountKey);
		assertEquals(key(name), PrefsHelper.getStringPref(login, "login_username"));
	}

	@Test
	public void loginChecksItsFieldsBeforeSending() throws Exception {
		Login login = open(Login.class);
		login.findViewById(R.id.login_sub).performClick();
		// An empty form fails on the name first, and no request is made.
		assertEquals(login.getString(R.string.login_user_error), ShadowToast.getTextOfLatestToast());
		type(login.getWindow().getDecorView(), R.id.login_name, "short");
		type(login.getWindow().getDecorView(), R.id.login_password, "secret1");
		login.findViewById(R.id.login_sub).performClick();
		// A five-letter name is rejected with register_error.
		assertEquals(login.getString(R.string.register_error), ShadowToast.getTextOfLatestToast());
		type(login.getWindow().getDecorView(), R.id.login_name, "longenough");
		type(login.getWindow().getDecorView(), R.id.login_password, "1234567890123456");
		login.findViewById(R.id.login_sub).performClick();
		// A 16-character password is rejected too, and the null loading dialog shows none of the
		// three clicks sent anything.
		assertEquals(login.getString(R.string.register_error), ShadowToast.getTextOfLatestToast());
		assertNull(Login.getLoadingDialog(login));
	}

	@Test
	public void unreachableServerFailsLoginAndRegisterWithAMessage() throws Exception {
		// With no server, both login and register end on msg_networkerror and leave the screen
		// open.
		StoreStub.unreachable();
		try {
			Login login = login(newName(), "secret1");
			assertFalse(login.isFinishing());
			assertEquals(login.getString(R.string.msg_networkerror), ShadowToast.getTextOfLatestToast());
			login = register(newName(), "secret1", "secret1");
			assertFalse(login.isFinishing());
			assertEquals(login.getString(R.string.msg_networkerror), ShadowToast.getTextOfLatestToast());
		} finally {
			StoreStub.start();
		}
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() throws Exception {
		String name = newName();
		Login login = register(name, "secret1", "secret1");
		assertTrue(login.isFinishing());
		assertEquals(UserInformatiomActivity.class.getName(), next(login));
		assertEquals("login_ack", PrefsHelper.getStringPref(login, "login_ack"));
		assertEquals(key(name), PrefsHelper.getStringPref(login, "login_username"));
		// The account exists on the server with the name as its nickname, and the same nickname is
		// stored locally.
		assertEquals(name, serverProfile(name).nickname);
		StoreDatabase db = new StoreDatabase(login);
		db.getWritableDb();
		assertEquals(name, db.getUserInfo().nickname);
		db.close();
	}

	@Test
	public void takenNameShowsTheServersMessage() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		Login login = register(name, "secret1", "secret1");
		assertFalse(login.isFinishing());
		// The server's "name taken" text is shown as is and no session is stored.
		assertEquals("name taken", ShadowToast.getTextOfLatestToast());
		assertEquals("", PrefsHelper.getStringPref(login, "login_ack"));
	}

	@Test
	public void registerChecksNamePasswordAndConfirmation() throws Exception {
		// A short name gives register_erroe1, a four-letter password register_erroe2 and a
		// mismatched confirmation register_erroe3, each before any request.
		Login login = register("short", "secret1", "secret1");
		assertEquals(login.getString(R.string.register_erroe1), ShadowToast.getTextOfLatestToast());
		login = register(newName(), "pass", "pass");
		assertEquals(login.getString(R.string.register_erroe2), ShadowToast.getTextOfLatestToast());
		login = register(newName(), "secret1", "secret2");
		assertEquals(login.getString(R.string.register_erroe3), ShadowToast.getTextOfLatestToast());
		assertNull(Login.getLoadingDialog(login));
	}

	/** Sets the security question on the server (as the profile screen does). */
	static void serverQuestion(String name, String question, String answer) {
		UserInfo user = new UserInfo();
		user.questionId = question;
		user.answer = MD5.md5(answer);
		// Sets the question and the md5 of the answer through an edit_userinfo_req with the
		// account key.
		assertNotNull(JsonUtils.checkTransId(NetworkUtils.sendAndReceive(DdstoreRequests.updateProfileRequest("edit_userinfo_req", user, key(name)))));
	}

	static Login retrieve(String name, int question, String answer) throws Exception {
		Login login = open(Login.class);
		login.findViewById(R.id.getpassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.passwordrequest)).setSelection(question);
		type(dialog.getWindow().getDecorView(), R.id.passwordanswer, answer);
		type(dialog.getWindow().getDecorView(), R.id.login_name, name);
		clickPositive(dialog);
		if (Login.getLoadingDialog(login) != null)
			waitFor(() -> login.isFinishing() || !Login.getLoadingDialog(login).isShowing());
		return login;
	}

	@Test
	public void rightAnswerGivesANewPasswordShownOnceOnTheAccountCentre() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		serverQuestion(name, "3", "blue");
		Login login = retrieve(name, 3, "blue");
		assertTrue(login.isFinishing());
		assertEquals(UserInformatiomActivity.class.getName(), next(login));
		String newPwd = PrefsHelper.getStringPref(login, "getPwdResult");
		// The new password has 8 characters, and only its md5 is kept as the password preference.
		assertEquals(8, newPwd.length());
		assertEquals(MD5.md5(newPwd), PrefsHelper.getStringPref(login, "password"));

		// Opening the account centre shows the new password in a dialog and clears getPwdResult,
		// so it is shown only once.
		UserInformatiomActivity centre = open(UserInformatiomActivity.class);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertTrue(UserInfoTest.texts(shown.getWindow().getDecorView()).contains(newPwd));
		assertEquals("", PrefsHelper.getStringPref(centre, "getPwdResult"));
		// the old password no longer logs in, the new one does
		assertEquals("wrong password", JsonUtils.getBodyField(UserInfoTest.serverLogin(name, "secret1"), "error_message"));
		assertEquals("login_ack", JsonUtils.getTransId(UserInfoTest.serverLogin(name, newPwd)));
	}

	@Test
	public void wrongAnswerSaysSoAndIncompleteFormKeepsTheDialog() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		serverQuestion(name, "3", "blue");
		Login login = retrieve(name, 3, "red");
		assertFalse(login.isFinishing());
		assertEquals("wrong answer", ShadowToast.getTextOfLatestToast());
		assertEquals("", PrefsHelper.getStringPref(login, "getPwdResult"));

		login = retrieve(name, 0, "blue");
		assertEquals(login.getString(R.string.getpassword_error), ShadowToast.getTextOfLatestToast());
		// The retrieval dialog stays attached so the user can fix the form.
		assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
		assertNull(Login.getLoadingDialog(login));
	}

	@Test
	public void chineseAnswerIsCheckedWhole() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		// The two answers share their first character and differ in the second; the reply must
		// still be "wrong answer".
		serverQuestion(name, "3", "蓝色");
		Login login = retrieve(name, 3, "蓝天");
		assertFalse(login.isFinishing());
		assertEquals("wrong answer", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void queuedFavouritesAreSentAfterLoginAndTheServersListIsKept() throws Exception {
		String name = newName();
		serverRegister(name, "secret1");
		StoreDatabase db = new StoreDatabase(RuntimeEnvironment.getApplication());
		db.getWritableDb();
		MusicCollect queued = new MusicCollect();
		queued.musicId = 1003;
		queued.flag = 1;
		// A favourite with flag 1 for music 1003 is queued before any login.
		db.insertMusicCollect(queued);
		db.close();
		login(name, "secret1");
		// Opens and closes the database on each poll until the row's flag is 0 and exactly one
		// song is collected.
		waitFor(() -> {
			db.getWritableDb();
			MusicCollect row = db.getMusicCollectByMusicId(1003);
			int collected = db.getCollectedMusicList().size();
			db.close();
			return row != null && row.flag == 0 && collected == 1;
		});
		db.getWritableDb();
		// The queued row is still there with a positive id after the sync.
		assertTrue(db.getMusicCollectByMusicId(1003).id > 0);
		assertEquals(1, db.getCollectedMusicList().size());
		db.close();
	}
}
