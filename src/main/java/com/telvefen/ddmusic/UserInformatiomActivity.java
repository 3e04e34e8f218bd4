package com.telvefen.ddmusic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.ddmusic.customerview.HeaderMenu;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AppConfig;
import unnamed.CustomDialog;
import unnamed.DeviceInfo;
import unnamed.ImageCacheEntry;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoadingTask;
import unnamed.LoadingDialog;
import unnamed.LoginRedirectHandler;
import unnamed.Logger;
import unnamed.MenuBarItem;
import unnamed.MenuItemClickListener;
import unnamed.NoopDialogClickListener;
import unnamed.PortraitItemClickListener;
import unnamed.PrefsHelper;
import unnamed.StoreDatabase;
import unnamed.UserGrade;
import unnamed.UserInfo;
import unnamed.UserInfoDialogClickListener;
import unnamed.LogoutTask;
import unnamed.VibrationHelper;

/**
 * Activity where the user sees his/her information in detail. The view
 * is divided to show the user name, nick name, score and grade.
 * Users can click the 'Change Image' button to pick another portrait,
 * edit the personal profile, change the password or log out.
 */
public class UserInformatiomActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Holds the back item added in initHeaderMenu.
	 */
	private HeaderMenu headerMenu;

	private TextView usernameView;
	/** Text view on which current user's nick name is shown. */
	private TextView nicknameView;
	private TextView timeView;
	private TextView pointsView;

	private ImageView gradeView;
	private LinearLayout editMessageLayout;
	private ImageView userImageView;

	private LinearLayout changeImageLayout;
	private Button changeButton;


	private LinearLayout amendPwdLayout;
	private LinearLayout exitLayout;



	private StoreDatabase dataManager;
	private UserInfo currentUser;
	private LoadingDialog logoutDialog;

	private CustomDialog menuDialog;
	private View menuView;
	private GridView picGridView;
	private ImageGridAdapter gridAdapter;
	private HashMap imageCache = new HashMap();
	private List pictureList = null;
	private String userId;

	/**
	 * Runs on a background thread from startLogout. Each call starts a new Thread around this same
	 * Runnable instance.
	 */
	Runnable logoutTask = new LogoutTask(this);
	private Thread logoutThread;

	private Handler handler = new LoginRedirectHandler(this);


	/**
	 * Reloads the current user from the database and updates nicknameView
	 * to display the latest nick name.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		// A separate database object is opened here because dataManager was already closed at the
		// end of the reads in onCreate.
		StoreDatabase users = new StoreDatabase(this);
		users.getWritableDb();
		UserInfo user = users.getUserInfo();
		users.close();
		nicknameView.setText(user.nickname);

	}



	// Shows the dialog with the grid of portraits to choose from.
	private void showPortraitDialog() {

		// A null list leaves the grid's previous adapter in place. On the first call that adapter
		// is null, so the grid is empty.
		if (pictureList != null) {
			gridAdapter = new ImageGridAdapter(this, pictureList);
		}
		picGridView.setAdapter(gridAdapter);
		// menuView is only inflated at the end of onCreate, so this must not run before onCreate
		// has finished.
		menuDialog.setCustomView(menuView);
		menuDialog.show();

	}

	/**
	 * Loads an image from its remote location into the given view
	 * asynchronously.
	 * 
	 * @param imageUrl
	 *            Remote location of the image.
	 * @param imageView
	 *            ImageView that will show the downloaded image.
	 */
	private void loadImage(String imageUrl, ImageView imageView) {
		ImageLoadingTask task = new ImageLoadingTask();

		// The entry carries the URL, the target view and this context to the background task.
		ImageCacheEntry entry = new ImageCacheEntry(imageUrl, imageView,
				this);

		// ImageLoadingTask casts its parameters to ImageCacheEntry[], so the entry goes in a typed
		// array.
		task.execute(new ImageCacheEntry[] { entry });


	}

	/** Implements to get to Edit Personal Profile Activity. */
	private void openProfile() {
		startActivity(new Intent(this, PersonalProfileActivity.class));
	}

	/** Implements to get to Modify Password Activity. */
	private void openModifyPassword() {
		startActivity(new Intent(this, Modify_pwd.class));
	}

	// Starts background logout thread and shows loading indicator.
	private void startLogout() {
		// The loading dialog is shown before the thread starts, so it is visible for the whole
		// logout.
		logoutDialog = new LoadingDialog(this, R.string.dailog_logout);
		logoutDialog.show();
		logoutThread = new Thread(logoutTask);
		logoutThread.start();
	}

	/*
	 * Gets current system time and updates greeting text based on the time.
	 */
	private void updateGreeting() {
		// The hour ranges do not overlap, so exactly one text is set. The ranges are 6–7, 8–11,
		// 12–13, 14–17, and 18–23 together with 0–5. For example, hour 13 shows R.string.midday
		// and hour 3 shows R.string.evening.
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		Logger.info("________", hour + "");
		if (hour >= 6 && hour < 8) {
			timeView.setText(R.string.morning);
		}
		if (hour >= 8 && hour < 12) {
			timeView.setText(R.string.afternoon);
		}
		if (hour >= 12 && hour < 14) {
			timeView.setText(R.string.midday);
		}
		if (hour >= 14 && hour < 18) {
			timeView.setText(R.string.pm);
		}
		if ((hour >= 18) || (hour >= 0 && hour < 6)) {
			timeView.setText(R.string.evening);
		}
	}

	private void initHeaderMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size is stored for other code to read. For example, a 480x800 display stores
		// 480 and 800.
		AppConfig.screenWidth = dm.widthPixels;
		AppConfig.screenHeight = dm.heightPixels;
		headerMenu = (HeaderMenu) findViewById(R.id.appHeaderMenu);
		// 设置menu宽度
		headerMenu.setSpacerWidth(80);

		MenuBarItem backItem = new MenuBarItem(headerMenu,
				R.drawable.goback_unselected, R.drawable.goback_selected,
				R.string.goback, 0.0F);
		headerMenu.addItem(backItem);
		// A weight of 0 makes this a fixed spacer whose width is the 80 px set just above. That
		// width has to be set before this call, because the spacer reads it when it is created.
		headerMenu.addSpacer(0.0F);

		headerMenu.setOnItemClickListener(new MenuItemClickListener(this));
	}

	/**
	 * Handles button click based on separate button ID and then implements
	 * different dialogs for the actions.
	 */
	@Override
	public void onClick(View v) {
		// The change-image row and its button open the same portrait dialog.
		switch (v.getId()) {
		case R.id.editmessage:
			openProfile();
			break;

		case R.id.changeimage:
			showPortraitDialog();

			break;
		case R.id.buttonchange:
			showPortraitDialog();
			break;

		case R.id.amendpw:
			openModifyPassword();
			break;

		case R.id.userexit:
			// Logout needs confirmation. Only the positive button carries a listener.
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog
					.setMessage(
							getText(R.string.dailog_title)
									.toString())
					.setTitle(getText(R.string.judge_logout).toString())
					.setPositiveButton(
							getText(R.string.dialog_okbtn).toString(),
							new UserInfoDialogClickListener(this)

					)
					.setNegativeButton(
							getText(R.string.dialog_closebtn).toString(), null)
					.show();
			break;
		}
	}

	/**
	 * Initializes User Information activity with user's detail information.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userId = DeviceInfo.getLoginUsername(this);
		setContentView(R.layout.user_information);
		initHeaderMenu();
		// A non-empty value is shown once as the dialog title and then cleared, so it does not
		// appear again on the next create. An empty string means there is nothing to show.
		String newPassword = PrefsHelper.getStringPref(this,
				"getPwdResult");
		if (!("".equals(newPassword))) {
			PrefsHelper.putStringPref(this, "getPwdResult", "");
			AlertDialogBuilder dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.getnewpwd);
			dialog.setTitle(newPassword);
			
			dialog.setPositiveButton(R.string.dialog_okbtn,
					new NoopDialogClickListener(this));
			dialog.show();

		}
		// system time;
		timeView = (TextView) findViewById(R.id.systime);
		updateGreeting();
		String userName = PrefsHelper.getStringPref(this, "username");
		usernameView = (TextView) findViewById(R.id.username);
		usernameView.setText(userName);
		nicknameView = (TextView) findViewById(R.id.nickname);

		// total points;
		pointsView = (TextView) findViewById(R.id.total_points);
		gradeView = (ImageView) findViewById(R.id.user_grade);

		// Sets up detail information of current user.
		editMessageLayout = (LinearLayout) findViewById(R.id.editmessage);
		editMessageLayout.setOnClickListener(this);
		editMessageLayout.setOnTouchListener(this);

		amendPwdLayout = (LinearLayout) findViewById(R.id.amendpw);
		amendPwdLayout.setOnClickListener(this);
		amendPwdLayout.setOnTouchListener(this);


		// Exit account.
		exitLayout = (LinearLayout) findViewById(R.id.userexit);
		exitLayout.setOnClickListener(this);
		exitLayout.setOnTouchListener(this);

		// The dialog is created empty. Its content view is attached each time showPortraitDialog shows
		// it.
		menuDialog = new AlertDialogBuilder(this).create();
		// Change image.
		changeImageLayout = (LinearLayout) findViewById(R.id.changeimage);
		changeImageLayout.setOnClickListener(this);
		changeImageLayout.setOnTouchListener(this);

		changeButton = (Button) findViewById(R.id.buttonchange);
		changeButton.setOnClickListener(this);
		changeButton.setOnTouchListener(this);

		userImageView = (ImageView) findViewById(R.id.userimage);

		// Initializes appropriate values for active user.
		dataManager = new StoreDatabase(this);
		dataManager.getWritableDb();

		// All reads are done before the close below. Later code reopens the database with
		// getWritableDb.
		pictureList = dataManager.getPortraitList();
		currentUser = dataManager.getUserInfo();

		// Gets user grade information from database according to
		// current points.

		UserGrade gradeDesc = dataManager.getUserGradeDesc(currentUser.score);
		dataManager.close();
		pointsView.setText(String.valueOf(currentUser.score));
		// The grade icon is hidden when no description is found or the points are under 200. For
		// example, 150 points hides it even if a grade row exists.
		if (gradeDesc == null || currentUser.score < 200) {
			gradeView.setVisibility(View.GONE);
		} else {
			String gradeURL = gradeDesc.url;
			Logger.debug("grade", "grade_url,user== " + " " + gradeURL);
			loadImage(gradeURL, gradeView);
		}

		// The default icon is set first, so the view is not empty while a download runs or when no
		// portrait is found.
		userImageView.setImageDrawable(ImageLoadingTask
				.getDefaultIcon(UserInformatiomActivity.this));

		// If a portrait file is stored locally it is shown; otherwise the
		// portrait chosen by its number is looked up and loaded from its
		// remote location.
		if ("null".equals(currentUser.portraitPath)
				|| "".equals(currentUser.portraitPath)
				|| null == currentUser.portraitPath) {
			// Change to get current user's portrait number
			String portraitNumber = PrefsHelper.getStringPref(this,
					"portrait_number");
			// The text "null", an empty string and null all mean there is no portrait number, and
			// the default icon stays.
			if ("null".equals(portraitNumber) || "".equals(portraitNumber)
					|| null == portraitNumber) {
			} else {
				// The database is reopened because it was closed after the earlier reads.
				dataManager.getWritableDb();
				String img_url = dataManager.getPortraitName(portraitNumber);
				// The local file name is the last path part with its extension replaced, e.g.
				// ".../pics/a.png" becomes "a.png" and then "a.ddle". With no '/' in the URL, the
				// whole string is used. A name with no dot, or with only a leading dot, is kept as
				// it is.
				String portrait_name = img_url.substring(img_url
						.lastIndexOf('/') + 1, img_url.length());
				String portrait_name_ddle = "";
				if (portrait_name.lastIndexOf(".") > 0) {
					portrait_name_ddle = portrait_name.substring(0, portrait_name
							.lastIndexOf("."))
							+ ".ddle";
				} else {
					portrait_name_ddle = portrait_name;
				}
				UserInfo userTemp = new UserInfo();
				userTemp.portraitPath = portrait_name_ddle;
				userTemp.portraitUrl = img_url;
				userTemp.portraitNumber = portraitNumber;
				userTemp.imsi = "1001";
				Logger.info("UserInformatiomActivity", "protrtait"
						+ userTemp.portraitPath + userTemp.portraitUrl);
				dataManager.updatePortrait(userTemp);
				dataManager.close();

				Logger.info("UserInformatiomActivity", "img_urlxxxxxxx"
						+ img_url);
				loadImage(img_url, userImageView);
			}

		} else {
			// The default icon is replaced only when the file exists and decodes to a drawable.
			if (new File(DeviceInfo.getAppDirFile(currentUser.portraitPath)
					.getAbsolutePath()).exists()) {
				Drawable bmp = Drawable.createFromPath(DeviceInfo.getAppDirFile(
						currentUser.portraitPath).getAbsolutePath());
				if (bmp != null)
					userImageView.setImageDrawable(bmp);
			}
		}

		// No parent is passed because the view is placed into menuDialog later.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		menuView = mLayoutInflater
				.inflate(R.layout.usermenu_gridview, null);
		picGridView = (GridView) menuView.findViewById(R.id.pic_gridview);
		picGridView.setOnItemClickListener(new PortraitItemClickListener(this));
	}

	/** Disables the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means the options menu is never shown.
		return false;
	}

	/** Cleans up thread that host logout background process if user quits. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logoutThread != null && logoutThread.isAlive()) {
			logoutThread.interrupt();
			logoutTask = null;
		}
	}

	/**
	 * Finishes the activity when the user presses back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The vibration happens on touch-down only. Returning false lets the click listener still
		// receive the gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			VibrationHelper.vibrateTouch(getApplicationContext());
		return false;
	}

	// Accessors for the helpers (logout task, portrait grid).
	public static LoadingDialog getLogoutDialog(UserInformatiomActivity activity) {
		return activity.logoutDialog;
	}

	public static void runLogout(UserInformatiomActivity activity) {
		activity.startLogout();
	}

	public static Handler getHandler(UserInformatiomActivity activity) {
		return activity.handler;
	}

	public static StoreDatabase setDataManager(UserInformatiomActivity activity,
			StoreDatabase dataManager) {
		activity.dataManager = dataManager;
		return dataManager;
	}

	public static StoreDatabase getDataManager(UserInformatiomActivity activity) {
		return activity.dataManager;
	}

	public static String getUserId(UserInformatiomActivity activity) {
		return activity.userId;
	}

	public static List getPictureList(UserInformatiomActivity activity) {
		return activity.pictureList;
	}

	public static UserInfo getCurrentUser(UserInformatiomActivity activity) {
		return activity.currentUser;
	}

	public static ImageView getUserImageView(UserInformatiomActivity activity) {
		return activity.userImageView;
	}

	public static View getMenuView(UserInformatiomActivity activity) {
		return activity.menuView;
	}

	public static CustomDialog getMenuDialog(UserInformatiomActivity activity) {
		return activity.menuDialog;
	}
}
