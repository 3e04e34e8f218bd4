/*
 * Tests the account screens against the store server: the account centre, the portrait chooser,
 * the personal profile with its security question, the password change, logout, and exit from the
 * popup menu. Before each test, a new account is registered on the server and logged in through
 * the Login form, and the server's portrait number-to-URL list is saved locally so screens can
 * resolve portraits. Shared helpers come from LoginTest: open returns a started activity, type
 * fills a field, next gives the class name of the activity started next, and serverProfile reads
 * the account back from the server. localUser and setLocalScore read and write the one local user
 * record, opening and closing StoreDatabase on each call.
 */
package com.telvefen.ddmusic;

import static com.telvefen.ddmusic.LoginTest.MD5;
import static com.telvefen.ddmusic.LoginTest.clickPositive;
import static com.telvefen.ddmusic.LoginTest.key;
import static com.telvefen.ddmusic.LoginTest.next;
import static com.telvefen.ddmusic.LoginTest.open;
import static com.telvefen.ddmusic.LoginTest.serverProfile;
import static com.telvefen.ddmusic.LoginTest.type;
import static com.telvefen.ddmusic.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.DdstoreRequests;
import unnamed.ImageLoadingTask;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

/** The account centre and its screens: information, portrait, profile, password, logout, exit. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * Name of the account registered for the current test.
	 */
	String name;

	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	static String serverLogin(String name, String password) {
		UserInfo user = new UserInfo();
		// Sends a login straight to the server with the MD5 of the password and the name's key. It
		// returns the raw reply, and callers read its transid.
		user.password = MD5.md5(password);
		return NetworkUtils.sendAndReceive(DdstoreRequests.loginRequest("login_req", user, 3, "", key(name), "", "", "", new ArrayList<>()));
	}

	/** A new account, logged in through the form, with the portrait map of the start-up sync. */
	@Before
	public void loggedIn() throws Exception {
		StoreStub.start();
		// as the splash leaves them (AppConfig is static: set here, not left from another test)
		AppConfig.sessionStarted = 1;
		AppConfig.sessionStartTime = System.currentTimeMillis();
		// The account is registered on the server first. The login activity finishing is the sign
		// that the form login succeeded.
		name = LoginTest.newName();
		LoginTest.serverRegister(name, "secret1");
		assertTrue(LoginTest.login(name, "secret1").isFinishing());
		StoreDatabase db = new StoreDatabase(RuntimeEnvironment.getApplication());
		db.getWritableDb();
		// Saves the server's portrait list, so the account centre can map a portrait number to an
		// image URL.
		db.savePortraitMap(JsonUtils.parseNumberUrlList(NetworkUtils.sendAndReceive(DdstoreRequests.syncPortraitRequest())));
		db.close();
	}

	static UserInfo localUser() {
		StoreDatabase db = new StoreDatabase(RuntimeEnvironment.getApplication());
		db.getWritableDb();
		UserInfo user = db.getUserInfo();
		db.close();
		return user;
	}

	@Test
	public void accountCentreShowsGreetingNamesPointsAndPortrait() throws Exception {
		UserInformatiomActivity centre = open(UserInformatiomActivity.class);
		assertFalse(((TextView) centre.findViewById(R.id.systime)).getText().toString().isEmpty());
		assertEquals(name, ((TextView) centre.findViewById(R.id.username)).getText().toString());
		assertEquals(name, ((TextView) centre.findViewById(R.id.nickname)).getText().toString());
		// A new account has a score of 0, and its grade image is hidden.
		assertEquals("0", ((TextView) centre.findViewById(R.id.total_points)).getText().toString());
		assertEquals(View.GONE, centre.findViewById(R.id.user_grade).getVisibility());
		ImageView portrait = (ImageView) centre.findViewById(R.id.userimage);
		// The portrait counts as loaded once the drawable is no longer the default icon. The local
		// record then holds the stored portrait path.
		waitFor(() -> portrait.getDrawable() != ImageLoadingTask.getDefaultIcon(centre));
		assertEquals("portrait_1.ddle", localUser().portraitPath);

		// The score is written before a new centre is opened, because each centre reads the record
		// when it is created. At 250 points, the grade image is shown and loads.
		setLocalScore(250);
		UserInformatiomActivity graded = open(UserInformatiomActivity.class);
		assertEquals("250", ((TextView) graded.findViewById(R.id.total_points)).getText().toString());
		ImageView grade = (ImageView) graded.findViewById(R.id.user_grade);
		assertEquals(View.VISIBLE, grade.getVisibility());
		waitFor(() -> grade.getDrawable() != null);
	}

	@Test
	public void chosenPortraitShowsAndIsSentToTheServer() throws Exception {
		UserInformatiomActivity centre = open(UserInformatiomActivity.class);
		centre.findViewById(R.id.changeimage).performClick();
		Dialog grid = ShadowDialog.getLatestDialog();
		GridView view = (GridView) grid.findViewById(R.id.pic_gridview);
		// The grid offers eight portraits. Clicking position 2 chooses number "3", because
		// portrait numbers count from 1.
		assertEquals(8, view.getAdapter().getCount());
		view.performItemClick(null, 2, 2);
		assertFalse(grid.isShowing());
		// The number is stored in preferences, in the local record and on the server, and the
		// dialog closes.
		assertEquals("3", PrefsHelper.getStringPref(centre, "portrait_number"));
		assertEquals("3", localUser().portraitNumber);
		assertEquals("3", serverProfile(name).portraitNumber);
		ImageView portrait = (ImageView) centre.findViewById(R.id.userimage);
		waitFor(() -> portrait.getDrawable() != null && portrait.getDrawable() != ImageLoadingTask.getDefaultIcon(centre));
	}

	static void spin(View root, int id, int position) {
		((Spinner) root.findViewById(id)).setSelection(position);
	}

	@Test
	public void profileIsSavedLocallyAndOnTheServerAndShownAgain() throws Exception {
		PersonalProfileActivity profile = open(PersonalProfileActivity.class);
		View root = profile.getWindow().getDecorView();
		type(root, R.id.nickname, "Night Owl");
		((RadioButton) profile.findViewById(R.id.female)).setChecked(true);
		type(root, R.id.nativeplace, "Harbor City");
		profile.findViewById(R.id.choosebirth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 here shows as 5 on screen and reaches the
		// server as 1985-5-20.
		picker.updateDate(1985, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((Button) profile.findViewById(R.id.birthmonth)).getText().toString());
		// Spinner positions are sent as strings: position 3 becomes career "3", and income
		// position 2 becomes "2".
		spin(root, R.id.profession, 3);
		spin(root, R.id.income, 2);
		spin(root, R.id.passwordrequest, 2);
		type(root, R.id.passwordanswer, "blue");
		profile.findViewById(R.id.amend).performClick();
		// Saving finishes the profile screen and opens the account centre.
		waitFor(profile::isFinishing);
		assertEquals(UserInformatiomActivity.class.getName(), next(profile));

		UserInfo server = serverProfile(name);
		assertEquals("Night Owl", server.nickname);
		// Choosing female is stored as sex "2".
		assertEquals("2", server.sex);
		assertEquals("1985-5-20", server.birthday);
		assertEquals("Harbor City", server.region);
		assertEquals("3", server.career);
		assertEquals("2", server.income);

		// A new profile screen reads every saved value back into its fields.
		PersonalProfileActivity again = open(PersonalProfileActivity.class);
		assertEquals("Night Owl", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
		assertEquals("Harbor City", ((EditText) again.findViewById(R.id.nativeplace)).getText().toString());
		assertEquals("1985", ((Button) again.findViewById(R.id.birthyear)).getText().toString());
		assertEquals("20", ((Button) again.findViewById(R.id.birthday)).getText().toString());
		assertEquals(3, ((Spinner) again.findViewById(R.id.profession)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.income)).getSelectedItemPosition());
	}

	/** Asks for another security question; the server wants the old one first, in this dialog. */
	static Dialog askQuestion(PersonalProfileActivity profile, int oldQuestion, String oldAnswer) throws Exception {
		// Picks question 4 with the answer green and clicks amend. It then waits for a dialog
		// different from the one shown before, compared by identity. The dialog gets the old
		// question and answer and 4/green as the new pair, and it is returned without being
		// submitted.
		spin(profile.getWindow().getDecorView(), R.id.passwordrequest, 4);
		type(profile.getWindow().getDecorView(), R.id.passwordanswer, "green");
		Dialog before = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.amend).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		spin(root, R.id.passwordrequest, oldQuestion);
		type(root, R.id.passwordanswer, oldAnswer);
		spin(root, R.id.newpasswordrequest, 4);
		type(root, R.id.newpasswordanswer, "green");
		return dialog;
	}

	static Dialog changeQuestion(PersonalProfileActivity profile, int oldQuestion, String oldAnswer) throws Exception {
		Dialog dialog = askQuestion(profile, oldQuestion, oldAnswer);
		clickPositive(dialog);
		return dialog;
	}

	@Test
	public void changingTheSecurityQuestionNeedsTheOldAnswer() throws Exception {
		PersonalProfileActivity profile = open(PersonalProfileActivity.class);
		// The first save sets question 2 with the answer blue. No earlier question exists, so no
		// dialog is needed.
		spin(profile.getWindow().getDecorView(), R.id.passwordrequest, 2);
		type(profile.getWindow().getDecorView(), R.id.passwordanswer, "blue");
		profile.findViewById(R.id.amend).performClick();
		waitFor(profile::isFinishing);

		profile = open(PersonalProfileActivity.class);
		// An empty old answer is rejected before anything is sent: a toast appears and the dialog
		// stays attached.
		Dialog dialog = changeQuestion(profile, 2, "");
		assertEquals(profile.getString(R.string.editpwderorprompt), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
		// A wrong answer gets the server's own message as a toast, and the screen stays open.
		changeQuestion(profile, 2, "red");
		waitFor(() -> "wrong answer".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(profile.isFinishing());
		// The right old answer saves the new question, shows a success toast and finishes the
		// screen.
		changeQuestion(profile, 2, "blue");
		waitFor(profile::isFinishing);
		assertEquals(profile.getString(R.string.getpwdsuccestion), ShadowToast.getTextOfLatestToast());
		// the new question now retrieves the password
		assertEquals("getback_pwd_ack", JsonUtils.getTransId(NetworkUtils.sendAndReceive(
				DdstoreRequests.verifyAnswerRequest("getback_pwd_req", key(name), "4", MD5.md5("green")))));
	}

	@Test
	public void securityQuestionRepliesComeAfterTheClickReturns() throws Exception {
		// Sets question 2/blue on the server directly, so this first save already asks for the old
		// answer.
		LoginTest.serverQuestion(name, "2", "blue");
		PersonalProfileActivity profile = open(PersonalProfileActivity.class);
		spin(profile.getWindow().getDecorView(), R.id.passwordrequest, 2);
		type(profile.getWindow().getDecorView(), R.id.passwordanswer, "blue");
		profile.findViewById(R.id.amend).performClick();
		// The click returns before the reply arrives. The screen only finishes in a later looper
		// round.
		assertFalse(profile.isFinishing());
		waitFor(profile::isFinishing);

		PersonalProfileActivity again = open(PersonalProfileActivity.class);
		Dialog dialog = askQuestion(again, 2, "blue");
		StoreStub.unreachable();
		try {
			clickPositive(dialog);
			// With the port closed, no toast is shown when the click returns. The network error
			// arrives later from the failed request.
			assertNull(ShadowToast.getTextOfLatestToast());
			waitFor(() -> again.getString(R.string.msg_networkerror).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StoreStub.start();
		}
	}

	static Modify_pwd changePassword(String old, String pwd, String confirm) throws Exception {
		// Fills the three fields and clicks modify. If a loading dialog exists, the helper waits
		// until it closes. When getLoadingDialog returns null, the helper returns without waiting.
		Modify_pwd screen = open(Modify_pwd.class);
		View root = screen.getWindow().getDecorView();
		type(root, R.id.original_password, old);
		type(root, R.id.new_password, pwd);
		type(root, R.id.confirm_password, confirm);
		screen.findViewById(R.id.modifypwd).performClick();
		if (Modify_pwd.getLoadingDialog(screen) != null)
			waitFor(() -> !Modify_pwd.getLoadingDialog(screen).isShowing());
		return screen;
	}

	@Test
	public void changePasswordChecksInputAndTheServerChecksTheOldPassword() throws Exception {
		// Mismatched new passwords give the passworddiffrent toast and clear the confirm field.
		Modify_pwd screen = changePassword("secret1", "newpass1", "newpass2");
		assertEquals(screen.getString(R.string.passworddiffrent), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.confirm_password)).getText().toString());
		// A three-character password is rejected with prompt_pw.
		screen = changePassword("secret1", "abc", "abc");
		assertEquals(screen.getString(R.string.prompt_pw), ShadowToast.getTextOfLatestToast());
		// A password with a non-ASCII letter is rejected with pwd_pattern.
		screen = changePassword("secret1", "pässwort1", "pässwort1");
		assertEquals(screen.getString(R.string.pwd_pattern), ShadowToast.getTextOfLatestToast());
		// A wrong old password gets the server's message and clears the old-password field.
		screen = changePassword("secret9", "newpass1", "newpass1");
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.original_password)).getText().toString());

		StoreStub.unreachable();
		try {
			screen = changePassword("secret1", "newpass1", "newpass1");
			assertEquals(screen.getString(R.string.msg_networkerror), ShadowToast.getTextOfLatestToast());
		} finally {
			StoreStub.start();
		}

		screen = changePassword("secret1", "newpass1", "newpass1");
		assertEquals(screen.getString(R.string.amendsucces), ShadowToast.getTextOfLatestToast());
		assertEquals(UserInformatiomActivity.class.getName(), next(screen));
		// After success, the password preference holds the MD5 of the new password, and the server
		// accepts a login with it.
		assertEquals(MD5.md5("newpass1"), PrefsHelper.getStringPref(screen, "password"));
		assertEquals("login_ack", JsonUtils.getTransId(serverLogin(name, "newpass1")));
	}

	@Test
	public void passwordChangeWithAnotherResultEndsTheWaitWithAMessage() throws Exception {
		// AppConfig is static, so the message is cleared first. answerOnce supplies a reply with
		// the right transid but result 1; the screen shows the network error and keeps the old
		// password preference.
		AppConfig.errorMessage = "";
		LoginTest.answerOnce("{\"ddstore\":{\"head\":{\"transid\":\"edit_userpwd_store_ack\"},\"body\":{\"result\":\"1\"}}}");
		try {
			Modify_pwd screen = changePassword("secret1", "newpass1", "newpass1");
			assertEquals(screen.getString(R.string.msg_networkerror), ShadowToast.getTextOfLatestToast());
			assertEquals(MD5.md5("secret1"), PrefsHelper.getStringPref(screen, "password"));
		} finally {
			StoreStub.start();
		}
	}

	@Test
	public void logoutSendsStatsClearsTheSessionAndShowsTheLoginForm() throws Exception {
		setLocalScore(250);
		UserInformatiomActivity centre = open(UserInformatiomActivity.class);
		centre.findViewById(R.id.userexit).performClick();
		// Confirms the logout dialog. The centre then finishes toward Login, and the session
		// preferences are reset, with the password set to "-1".
		clickPositive(ShadowDialog.getLatestDialog());
		waitFor(centre::isFinishing);
		assertEquals(Login.class.getName(), next(centre));
		assertEquals("", PrefsHelper.getStringPref(centre, "login_ack"));
		assertEquals("", PrefsHelper.getStringPref(centre, "login_username"));
		assertEquals("-1", PrefsHelper.getStringPref(centre, "password"));
		Login form = open(Login.class);
		assertFalse(form.isFinishing());
		assertTrue(form.findViewById(R.id.login_sub).isShown());
		// The local score of 250 was sent to the server during logout.
		assertEquals(250, serverProfile(name).score);
	}

	static void setLocalScore(int score) {
		// Overwrites only the score of the local user record, keeping its other fields.
		StoreDatabase db = new StoreDatabase(RuntimeEnvironment.getApplication());
		db.getWritableDb();
		UserInfo user = db.getUserInfo();
		user.score = score;
		db.updateUserInfo(user);
		db.close();
	}

	@Test
	public void exitFromThePopupMenuSendsTheSessionsStats() throws Exception {
		setLocalScore(250);
		BaseActivity host = open(BaseActivity.class);
		View popup = LayoutInflater.from(host).inflate(R.layout.menu_popup, null);
		// attachMenuPopup hands the inflated popup to the activity. The last item of the player
		// menu is the one clicked here.
		host.attachMenuPopup(popup);
		host.menuPopup.showPlayerMenu();
		GridView grid = (GridView) popup.findViewById(R.id.menu_gridview);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		// Waits until the local score reaches the server. The reported online time is at most
		// 86400, counted from the sessionStartTime set in loggedIn.
		waitFor(() -> serverProfile(name).score == 250);
		UserInfo server = serverProfile(name);
		assertTrue(Integer.parseInt(server.onlineTotalTime) <= 86400);
		// A score of 250 gives grade 2 on the server.
		assertEquals(2, server.grade);
	}
}
