/*
 * Base screen that AppDownloadActivity extends: it manages a popup header menu, exit confirmation,
 * a waiting dialog, screen dimming and a horizontal update progress dialog. onCreate reads the
 * login name and package info, reapplies the static dimScreen choice and prepares the update
 * dialog. attachMenuPopup must run before showMenu, hideMenu, isMenuPopupShowing or onMenuOpened,
 * which use menuPopup without a null check; the menu key toggles the popup, and back hides it or
 * asks to exit. uploadUserInfo, reached through triggerUploadUserInfo, sends the profile packets.
 * Static accessors let helper classes reach the private fields.
 */
package com.telvefen.ddmusic;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import unnamed.HideMenuClickListener;
import unnamed.ExitConfirmListener;
import unnamed.AlertDialogBuilder;
import unnamed.AppConfig;
import unnamed.CheckedToggleListener;
import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.DialogHelper;
import unnamed.DownloadProgressHandler;
import unnamed.HeaderMenuController;
import unnamed.Logger;
import unnamed.PopupMenuClickListener;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

public class BaseActivity extends ActivityGroup {

	/**
	 * Null until attachMenuPopup is called.
	 */
	public HeaderMenuController menuPopup;

	private String loginUsername;
	private PackageManager packageManager;
	private PackageInfo packageInfo;

	private ProgressDialog updateDialog;

	/**
	 * Optional; when set it receives message 10001 after showMenu and 10002 after hideMenu.
	 */
	private Handler uiHandler;

	/**
	 * When true, the back key opens the exit confirmation, unless the menu popup is open.
	 */
	public boolean showExitDialog;

	private Dialog waitingDialog;
	/**
	 * Static, so one dim choice holds for every screen; each onCreate reapplies it.
	 */
	public static boolean dimScreen = false;

	public boolean stateFlag = false;

	private Handler downloadHandler = new DownloadProgressHandler(this);

	private AdapterView.OnItemClickListener itemClickListener = new PopupMenuClickListener(
			this);

	public static ProgressDialog getUpdateDialog(BaseActivity baseActivity) {
		return baseActivity.updateDialog;
	}

	public static Handler getUiHandler(BaseActivity baseActivity) {
		return baseActivity.uiHandler;
	}

	public static PackageInfo getPackageInfo(BaseActivity baseActivity) {
		return baseActivity.packageInfo;
	}

	public static void triggerUploadUserInfo(BaseActivity baseActivity) {
		baseActivity.uploadUserInfo();
	}

	/**
	 * Profile packets are sent only when DeviceInfo.isNetworkAvailable returns true, a login name is
	 * stored and AppConfig.sessionStarted is 1. The EVENT_DESTROYED broadcast is sent in every case.
	 * onlineTotalTime is whole seconds since AppConfig.sessionStartTime, e.g. 90500 ms gives "90".
	 */
	private void uploadUserInfo() {
		StoreDatabase db = new StoreDatabase(this);
		if (DeviceInfo.isNetworkAvailable(this)) {
			// The database is opened writable before getUserInfo reads from it, and closed right
			// after.
			db.getWritableDb();
			UserInfo userInfo = db.getUserInfo();
			db.close();
			String register_user = "";
			String userName;
			// An empty value is stored under register_connecting whenever the network is
			// available, whether or not packets follow.
			PrefsHelper.putStringPref(this, "register_connecting",
					register_user);
			userName = PrefsHelper.getStringPref(this, "login_username");
			if (!"".equals(userName) && AppConfig.sessionStarted == 1) {
				int downloadCount = PrefsHelper.getIntPref(this,
						"user_score");
				// Example: a score of 50 and a stored user_score of 10 leave 40 in the packets.
				userInfo.score -= downloadCount;
				if (AppConfig.sessionStarted == 1) {
					userInfo.onlineTotalTime = String.valueOf((System
							.currentTimeMillis() - AppConfig.sessionStartTime) / 1000);
				} else {
					userInfo.onlineTotalTime = "0";
				}
				Logger.debug("lxs", "online_totaltime" + userInfo.onlineTotalTime);
				// Both requests are built from the same UserInfo; the edit request is sent first,
				// then the update request.
				String editSubmit = DdstoreRequests.updateProfileRequest(
						"edit_userinfo_req", userInfo, loginUsername);
				Logger.debug("lxs", "editSubmit" + editSubmit);
				String submit = DdstoreRequests.updateUserInfoRequest(userInfo,
						loginUsername);
				NetworkUtils.sendPacket(editSubmit);
				NetworkUtils.sendPacket(submit);
				Logger.debug("lxs", "submit" + submit);
			}
		}
		sendBroadcast(new Intent("com.telvefen.ddmusic.music.EVENT_DESTROYED"));
	}

	/**
	 * The NEW_TASK flag is added to the caller's own intent; a missing activity or a refused
	 * permission is only printed, so the caller gets no error.
	 */
	public void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	/**
	 * The popup starts hidden, and clicks on the anchor go to HideMenuClickListener.
	 */
	public void attachMenuPopup(View anchor) {
		menuPopup = new HeaderMenuController(anchor, anchor.getContext(),
				itemClickListener);
		// the day/night entry follows the dim choice carried over from other screens
		menuPopup.setNightMode(dimScreen);
		menuPopup.hide();
		anchor.setOnClickListener(new HideMenuClickListener(this));
	}

	public void setShowExitDialog(boolean showExitDialog) {
		this.showExitDialog = showExitDialog;
	}

	public boolean isMenuPopupShowing() {
		return menuPopup.isVisible();
	}

	public void showMenu() {
		menuPopup.show();
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(10001);
		}
	}

	/**
	 * 0.2 dims the window. BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
	 */
	public void setDimScreen(boolean dimScreen) {
		// The flag is stored before the window changes, so screens opened later get the same
		// brightness in their onCreate.
		BaseActivity.dimScreen = dimScreen;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (dimScreen) {
			lp.screenBrightness = 0.2F;
		} else {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		getWindow().setAttributes(lp);
	}

	public void hideMenu() {
		menuPopup.hide();
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(10002);
		}
	}

	/**
	 * Both checked views share one CheckedToggleListener; the OK button's ExitConfirmListener is
	 * given chkBackground, and the cancel button has no listener.
	 */
	protected void showExitConfirm() {
		AlertDialogBuilder alert = new AlertDialogBuilder(this);
		View view = getLayoutInflater().inflate(
				R.layout.app_exit_dialog, null);

		CheckedTextView chkBackground = (CheckedTextView) view
				.findViewById(R.id.chkBackground);
		CheckedTextView chkQuit = (CheckedTextView) view
				.findViewById(R.id.chkQuit);

		CheckedToggleListener toggle = new CheckedToggleListener(this, chkBackground,
				chkQuit);
		chkBackground.setOnClickListener(toggle);
		chkQuit.setOnClickListener(toggle);

		alert.setCustomView(view);
		alert.setMessage(getText(R.string.dailog_title).toString());
		alert.setPositiveButton(R.string.dialog_okbtn, new ExitConfirmListener(this,
				chkBackground));
		alert.setNegativeButton(R.string.dialog_closebtn, null);
		alert.show();
	}

	/**
	 * Any open waiting dialog is dismissed first, so only one is tracked in waitingDialog.
	 */
	public void showWaitingDialog() {
		dismissWaitingDialog();
		waitingDialog = DialogHelper.createDialog(this,
				R.string.msg_waiting);
		waitingDialog.show();
	}

	public void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public void setSoftInputAdjust() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginUsername = DeviceInfo.getLoginUsername(this);
		if (savedInstanceState != null) {
			Logger.info("xyc", "BaseActivity savedInstanceState != null");
		}
		// requestWindowFeature has to come before any setContentView, which subclasses call after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setDimScreen(dimScreen);
		packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		updateDialog = new ProgressDialog(this);
		// With a max of 100, progress is a percentage.
		updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateDialog.setIndeterminate(false);
		updateDialog.setMax(100);
		updateDialog.setCancelable(false);
		updateDialog.setMessage(getString(R.string.about_updating));
	}

	/**
	 * The one added item makes the options menu non-empty; onMenuOpened then shows the popup
	 * instead.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Back first closes an open popup, then asks to exit when showExitDialog is set; otherwise the
	 * default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuPopup != null && menuPopup.isVisible()) {
				hideMenu();
				return true;
			} else if (showExitDialog) {
				showExitConfirm();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false keeps the system options menu from showing, so the menu key only toggles the
	 * popup.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuPopup.isVisible())
			hideMenu();
		else
			showMenu();
		return false;
	}

}
