/*
 * Splash screen that starts a session: onCreate marks the session as started in AppConfig,
 * requests the home shortcut, copies device and account identifiers into AppConfig, opens the
 * store database once, then starts an animation thread and a data sync thread. Both threads and
 * HomeHandler are given the activity, and the static accessors expose the splash frame, the load
 * counter, the connection-failed flag and the network error dialog. onDestroy interrupts whichever
 * threads are still running, and the back key always asks before leaving.
 */
package com.telvefen.ddmusic;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import unnamed.AlertDialogBuilder;
import unnamed.AppConfig;
import unnamed.DataSyncThread;
import unnamed.DeviceInfo;
import unnamed.HomeExitListener;
import unnamed.HomeHandler;
import unnamed.ImageAnimationThread;
import unnamed.Logger;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;

public class HomePageActivity extends Activity {

	private ImageView splashImage;

	/**
	 * Index into loadingFrames, which holds a single frame.
	 */
	private int splashFrame = 0;
	private int loadCount = 0;
	private String screenSize;
	private String osVersionCode;
	private String loginUsername;
	private String imei;
	private String phoneImsi;
	private String userKey;
	private String appChannel;
	private int[] loadingFrames = { R.drawable.loading_09};
	private boolean connectionFailed = false;
	private Handler frameHandler = new HomeHandler(this);
	Thread loaderThread = new DataSyncThread(this);
	Thread animationThread = new ImageAnimationThread(this);

	public static int setSplashFrame(HomePageActivity homeActivity, int splashFrame) {
		homeActivity.splashFrame = splashFrame;
		return splashFrame;
	}

	/**
	 * The OK button is handled by HomeExitListener.
	 */
	private void showNetworkError() {
		AlertDialogBuilder alert = new AlertDialogBuilder(this);
		alert.setMessage(R.string.nethint);
		alert.setTitle(R.string.msg_networkerror);
		alert.setPositiveButton(R.string.dialog_okbtn, new HomeExitListener(this));
		alert.show();
	}

	public static boolean setConnectionFailed(HomePageActivity homeActivity, boolean connectionFailed) {
		return homeActivity.connectionFailed = connectionFailed;
	}

	public static int[] getLoadingFrames(HomePageActivity homeActivity) {
		return homeActivity.loadingFrames;
	}

	public static int getSplashFrame(HomePageActivity homeActivity) {
		return homeActivity.splashFrame;
	}

	public static ImageView getSplashImage(HomePageActivity homeActivity) {
		return homeActivity.splashImage;
	}

	public static void triggerNetworkError(HomePageActivity homeActivity) {
		homeActivity.showNetworkError();
	}

	public static Handler getFrameHandler(HomePageActivity homeActivity) {
		return homeActivity.frameHandler;
	}

	public static boolean isConnectionFailed(HomePageActivity homeActivity) {
		return homeActivity.connectionFailed;
	}

	/**
	 * Post-increment: returns the old value, e.g. 0, and leaves the field at 1.
	 */
	public static int nextSplashFrame(HomePageActivity homeActivity) {
		return homeActivity.splashFrame++;
	}

	/**
	 * Same post-increment as nextSplashFrame.
	 */
	public static int nextLoadCount(HomePageActivity homeActivity) {
		return homeActivity.loadCount++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage);
		// sessionStarted 1 is the value BaseActivity.uploadUserInfo requires before it sends profile
		// packets.
		AppConfig.sessionStarted=1;
		// The session starts here; the stats count online time from it.
		AppConfig.sessionStartTime=System.currentTimeMillis();
		AppConfig.loggedIn=true;
		DDMusicApplication.addShortCut(this, getIntent());
		
		splashImage = (ImageView) findViewById(R.id.homepageimage);
		
		screenSize= DeviceInfo.getScreenSizeCode(this);
		AppConfig.screenSize=screenSize;
		osVersionCode=DeviceInfo.getOsVersionCode(this);
		AppConfig.osVersionCode=osVersionCode;
		imei=DeviceInfo.getDeviceImei(this);
		AppConfig.imei=imei;
		phoneImsi=DeviceInfo.getSubscriberIdCached(this);
		// loginUsername comes from preferences, while userKey comes from
		// DeviceInfo.getLoginUsername.
		loginUsername = PrefsHelper.getStringPref(this, "login_username");
		AppConfig.subscriberId=phoneImsi;
		userKey=DeviceInfo.getLoginUsername(this);
		// With no stored login name, the subscriber ID replaces userKey before it is copied into
		// AppConfig.accountKey.
		if ("".equals(loginUsername)) {
			userKey = phoneImsi;
			Logger.debug("lxs", "Const.PHONE_IMSI = " + phoneImsi);
		}
		AppConfig.accountKey=userKey;
		appChannel=DeviceInfo.getChannelNumber(this);
		AppConfig.channelNumber=appChannel;
		AppConfig.phoneModel=Build.MODEL;
		
		StoreDatabase db = new StoreDatabase(this);
		db.getWritableDb();
		db.close();
		
		// The animation thread starts before the loader thread.
		animationThread.start();
		loaderThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("lxs", "onDestroy()");
		// Only threads still alive are interrupted and dropped; a finished thread keeps its
		// reference.
		if (loaderThread.isAlive()) {
			loaderThread.interrupt();
			loaderThread = null;
		}
		if (animationThread.isAlive()) {
			animationThread.interrupt();
			animationThread = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ret stays true for back, so the key is consumed and only the dialog appears.
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialogBuilder(this).setMessage(getText(R.string.dailog_title).toString())
			.setTitle(getText(R.string.dialog_message).toString())
			.setPositiveButton(getText(R.string.dialog_okbtn).toString(), new HomeExitListener(this))
			.setNegativeButton(getText(R.string.dialog_closebtn).toString(), null).show();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
