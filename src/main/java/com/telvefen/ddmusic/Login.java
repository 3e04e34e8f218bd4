/*
 * Signs a user in to the store server and keeps the session in shared preferences. onCreate reads
 * the saved "login_ack" value. When it is empty, the login form is shown. Otherwise the activity
 * moves straight to UserInformatiomActivity, first re-sending the saved login on a background
 * thread if "register_ok" is set. Tapping the login button checks the fields, shows a
 * LoadingDialog and runs run() on a new thread. That thread sends the login request, stores rule
 * updates, profile data and credentials on success, and posts LOGIN_OK or LOGIN_FAIL to
 * loginHandler. The register and password-recovery dialogs are built here, but their buttons are
 * handled by listener objects that are given this activity.
 */
package com.telvefen.ddmusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.telvefen.ddmusic.customerview.HeaderMenu;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CollectSyncTask;
import unnamed.ConfirmDialogListener;
import unnamed.CustomDialog;
import unnamed.RegisterTask;
import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.DialogHelper;
import unnamed.JsonUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.LoginButtonListener;
import unnamed.LoginHandler;
import unnamed.LoginMenuListener;
import unnamed.LoginWorker;
import unnamed.Md5Hasher;
import unnamed.MenuBarItem;
import unnamed.LoginUpdateInfo;
import unnamed.NetworkUtils;
import unnamed.PrefKeys;
import unnamed.PrefsHelper;
import unnamed.RegisterClickListener;
import unnamed.StoreDatabase;
import unnamed.UserInfo;
import unnamed.VibrationHelper;
import unnamed.InputChecker;
import unnamed.AlertDialogBuilder;

/**
 * The activity is its own click, touch and Runnable handler; run() is the body of the login thread
 * that onClick starts.
 */
public class Login extends BaseActivity implements View.OnClickListener, View.OnTouchListener, Runnable {

	private EditText			userNameInput;
	private EditText			passwordInput;
	private Button				loginButton;
	private LinearLayout		userRegisterLayout;
	private LinearLayout		getPasswordLayout;

	/**
	 * Message codes that run() posts to loginHandler once the login reply has been handled.
	 */
	public static final int	LOGIN_OK	= 0;
	public static final int	LOGIN_FAIL	= 1;
	public static final int	LOGIN_ERROR	= 2;

	private StoreDatabase		userDataStore;

	private EditText			registerNameInput;
	private EditText			registerPwdInput;
	private EditText			confirmPwdInput;

	/**
	 * userName and rawPassword are the trimmed form values captured in onClick on the UI thread
	 * and read later by run() on the worker thread.
	 */
	private String				userName;
	private String				rawPassword;
	private String				registerPassword;
	/**
	 * Holds the hashed login name, not the typed one; both login paths send it to the server and
	 * store it.
	 */
	private String				loginName;
	private HeaderMenu			headerMenu					= null;

	private InputChecker inputChecker = new InputChecker();
	private Md5Hasher passwordHasher = new Md5Hasher();
	private String			registerName;

	private LoadingDialog		loadingDialog;
	private Toast				toast;

	private String				requestLoginExtra			=null;
	private String				channelNumber;
	private String				imsi;

	private String				imei;

	public String				loginState="-1";
	
	public String sessionId;
	
	public String sessionToken;
	
	public String registerCode;
	
	public String confirmPassword;
	
	public String extraData="";
	
	public Runnable  registerRunnable = new RegisterTask(this);
	
	private Handler 	loginHandler=new LoginHandler(this);
		
	/**
	 * After a successful login, run() starts this on its own thread.
	 */
	public Runnable	syncRunnable=new CollectSyncTask(this);

	public Runnable delayedRunnable=new LoginWorker(this);
	
	

	/**
	 * Static get/set pairs expose private fields to code outside the class that holds a Login;
	 * each setter returns the value it just stored.
	 */
	public static EditText getRegisterNameInput(Login login)
	{
		return login.registerNameInput;
	}

	

	public static  LoadingDialog setLoadingDialog(Login login,LoadingDialog loadingDialog)
	{
		login.loadingDialog=loadingDialog;
		return login.loadingDialog;
	}



	public static  String setRegisterName(Login login,String registerName)
	{
		login.registerName=registerName;
		return login.registerName;
	}

	
	
	

	/**
	 * 此处为显示Toast提示
	 * @param msg
	 */
	private void showToast(String msg)
	{
		// A new Toast is made on every call and the field keeps only the latest one; the offsets
		// of 1 pixel shift it slightly from the vertical centre.
		toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
		toast.show();
	}
	public static EditText getRegisterPwdInput(Login login)
	{
		return login.registerPwdInput;
	}


	public static  String setRegisterPassword(Login login,String registerPassword)
	{
		login.registerPassword=registerPassword;
		return login.registerPassword;
	}


	public static EditText getConfirmPwdInput(Login login)
	{
		return login.confirmPwdInput;
	}
	public static  String setConfirmPassword(Login login,String confirmPassword)
	{
		login.confirmPassword=confirmPassword;
		return login.confirmPassword;
	}


	public static String getRegisterName(Login login)
	{
		return login.registerName;
	}

	public static void showMessage(Login login,String msg)
	{
		login.showToast(msg);
	}


	public static String getRegisterPassword(Login login)
	{
		return login.registerPassword;
	}

	public static  String setLoginName(Login login,String loginName)
	{
		login.loginName=loginName;
		return login.loginName;
	}


	public static String getConfirmPassword(Login login)
	{
		return login.confirmPassword;
	}

	public static  String setRegisterCode(Login login,String registerCode)
	{
		login.registerCode=registerCode;
		return login.registerCode;
	}


	public static LoadingDialog getLoadingDialog(Login login)
	{
		return login.loadingDialog;
	}

	public static  String setSessionToken(Login login,String sessionToken)
	{
		login.sessionToken=sessionToken;
		return login.sessionToken;
	}

	public static Md5Hasher getPasswordHasher(Login login)
	{
		return login.passwordHasher;
	}

	public static  String setUserName(Login login,String userName)
	{
		login.userName=userName;
		return login.userName;
	}

	public static  String setRawPassword(Login login,String rawPassword)
	{
		login.rawPassword=rawPassword;
		return login.rawPassword;
	}


	/**
	 * Repeats the login with the hashed name and password saved by an earlier successful run(),
	 * without touching the UI or loginHandler, so it can run on a plain background thread.
	 */
	private void loginWithSavedAccount()
	{
		// Clearing "register_ok" first means the next onCreate that finds "login_ack" goes
		// straight on without starting this re-login again.
		PrefsHelper.putStringPref(Login.this, "register_ok", "");
		String hashedUser=PrefsHelper.getStringPref(Login.this, "login_username");
		loginName=hashedUser;
		// The saved value is already hashed (see run()), so it is sent as it is rather than hashed
		// again.
		String loginPassword=PrefsHelper.getStringPref(Login.this, "password");
		UserInfo userInfo = new UserInfo();
		userInfo.password = loginPassword;
		userInfo.imei = AppConfig.imei;
		userInfo.subscriberId = AppConfig.subscriberId;
		userInfo.loginName = hashedUser;
		userInfo.cityName = AppConfig.cityName;
		userInfo.channelNumber = AppConfig.channelNumber;
		StoreDatabase storeDatabase = new StoreDatabase(this);
		storeDatabase.getWritableDb();
		storeDatabase.close();
		String networkType = DeviceInfo.getNetworkType(this);
		ArrayList installedApps = DeviceInfo.getInstalledUserApps(this);
		// Unlike run(), this request sends 0 where run() sends the "edition" score rule read from
		// the database.
		String loginRequest = DdstoreRequests.loginRequest("login_req", userInfo, 0, imsi, loginName, imei, channelNumber, networkType, installedApps);
		Logger.debug("dev", "loginRequest" + loginRequest);
		String loginReply = NetworkUtils.sendAndReceive(loginRequest);
		// A null reply, or any trans id other than "login_ack", leaves the preferences and
		// AppConfig.accountKey as they were.
		if (loginReply != null)
		{
			Logger.debug("dev", "logingetResult" + loginReply);
			String transId = JsonUtils.getTransId(loginReply);
			if ("login_ack".equals(transId))
			{

				PrefsHelper.putStringPref(Login.this, "login_username", loginName);
				AppConfig.accountKey=loginName;
				// The profile sync runs on the same thread and waits for its own request to
				// return.
				syncUserInfo();
				PrefsHelper.putStringPref(Login.this, "login_ack", transId);
			}
		}
	}
	

	public static String getImsi(Login login)
	{
		return login.imsi;
	}
	public static  String setSessionId(Login login,String sessionId)
	{
		login.sessionId=sessionId;
		return login.sessionId;
	}


	/**
	 * The name field is prefilled from the plain "username" preference written by run(). The
	 * button and both links get a touch listener only so they vibrate on press.
	 */
	private void initViews()
	{
		userNameInput = (EditText) findViewById(R.id.login_name);
		userNameInput.setText(PrefsHelper.getStringPref(Login.this, "username"));
		userNameInput.setOnClickListener(this);
		
		passwordInput = (EditText) findViewById(R.id.login_password);
		passwordInput.setOnClickListener(this);
		
		loginButton = (Button) findViewById(R.id.login_sub);
		loginButton.setOnClickListener(this);
		loginButton.setOnTouchListener(this);
		
		userRegisterLayout = (LinearLayout) findViewById(R.id.userregister);
		userRegisterLayout.setOnClickListener(this);
		userRegisterLayout.setOnTouchListener(this);
		
		getPasswordLayout = (LinearLayout) findViewById(R.id.getpassword);
		getPasswordLayout.setOnClickListener(this);
		getPasswordLayout.setOnTouchListener(this);
	}

	public static String getChannelNumber(Login login)
	{
		return login.channelNumber;
	}

	/**
	 * The three inputs are kept in fields so RegisterClickListener, which gets this activity, can
	 * read them through the static getters when OK is pressed; Close just dismisses the dialog.
	 */
	private void showRegisterDialog()
	{
		AlertDialogBuilder registerDlg = new AlertDialogBuilder(this);
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.userregister, null);
		registerNameInput = (EditText) root.findViewById(R.id.registername);
		registerPwdInput = (EditText) root.findViewById(R.id.register_pwd);
		confirmPwdInput = (EditText) root.findViewById(R.id.notarze_pwd);
		registerDlg.setMessage(R.string.user_registerprompt);
		registerDlg.setPositiveButton(R.string.dialog_okbtn,new RegisterClickListener(this));
		registerDlg.setNegativeButton(R.string.dialog_closebtn, null);
		registerDlg.setCustomView(root);
		registerDlg.show();
	}

	/**
	 * Fetches the profile for loginName, saves the portrait number to preferences and writes the
	 * profile into the local database as one row with syncState 0. It sends its own request and
	 * waits for the reply on the calling thread.
	 */
	private void syncUserInfo()
	{
		String userRequest = DdstoreRequests.userRequest("sync_userinfo_req", loginName);
		String syncReply = NetworkUtils.sendAndReceive(userRequest);
		Logger.info("Login", "sync_Result++" + syncReply);
		UserInfo info = JsonUtils.parseUserInfo(syncReply);
		PrefsHelper.putStringPref(Login.this, "portrait_number", info.portraitNumber);
		UserInfo myUserinfo = new UserInfo();
		// the one user row is keyed "1001" (imsi is the table's integer key)
		myUserinfo.imsi = "1001";
		myUserinfo.nickname = info.nickname;
		myUserinfo.sex = info.sex;
		myUserinfo.age = info.age;
		myUserinfo.email = info.email;
		myUserinfo.birthday = info.birthday;
		myUserinfo.email = info.email;
		myUserinfo.signature = info.signature;
		myUserinfo.province = info.province;
		myUserinfo.region = info.region;
		myUserinfo.address = info.address;
		myUserinfo.career = info.career;
		myUserinfo.hobby = info.hobby;
		myUserinfo.score = info.score;
		// A negative score is stored as 0 in the database row, so a reply of -5 saves 0 there.
		if (info.score<0){
			myUserinfo.score=0;
		}
		// The preference gets the score exactly as received, before the clamp above is applied.
		PrefsHelper.putIntPref(this, "user_score", info.score);

		myUserinfo.extraInfo = "";
		myUserinfo.remark = "";
		myUserinfo.osVersionCode = AppConfig.osVersionCode;
		myUserinfo.syncState = 0;
		// The database must be opened writable before saveUserInfo and closed after it; each sync
		// opens a new StoreDatabase.
		userDataStore = new StoreDatabase(this);
		userDataStore.getWritableDb();
		userDataStore.saveUserInfo(myUserinfo);
		userDataStore.close();
	}


	/**
	 * These run the login or sync request on the caller's thread and wait for it to return.
	 */
	public static void triggerLogin(Login login)
	{
		login.loginWithSavedAccount();

	}


	public static Handler getLoginHandler(Login login)
	{
		return login.loginHandler;
	}

	/**
	 * Shows eight security questions in a spinner. LoginButtonListener gets the spinner, the
	 * answer field, the dialog's name field and the dialog itself, and ConfirmDialogListener
	 * handles Close.
	 */
	private void showPasswordRecovery()
	{
		String[] question = new String[] 
		{ 
				getResources().getString(R.string.requestion), 
				getResources().getString(R.string.requestion1),
				getResources().getString(R.string.requestion2), 
				getResources().getString(R.string.requestion3),
				getResources().getString(R.string.requestion4), 
				getResources().getString(R.string.requestion5),
				getResources().getString(R.string.requestion6), 
				getResources().getString(R.string.requestion7)
		};
		CustomDialog alertDlg = new AlertDialogBuilder(this).create();
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(Login.this).inflate(R.layout.retrieve_password, null);
		alertDlg.setCustomView(root);
		Spinner request = (Spinner) root.findViewById(R.id.passwordrequest);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, question);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		request.setAdapter(adapter);
		EditText answer = (EditText) root.findViewById(R.id.passwordanswer);
		// This local view comes from the recovery layout and hides the field of the same name, so
		// the listener reads the name typed into the dialog, not the one on the login form.
		EditText userNameInput = (EditText) root.findViewById(R.id.login_name);
		alertDlg.setTitle(R.string.getpassword);
		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_okbtn),
					new LoginButtonListener(this,request ,answer , userNameInput, alertDlg));
		alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_closebtn),
				new ConfirmDialogListener(this,alertDlg));
		alertDlg.show();
	}
	public static String getRequestLoginExtra(Login login)
	{
		return login.requestLoginExtra;
	}


	/**
	 * Records the screen size in AppConfig and builds a header with a single back item followed by
	 * a spacer, whose clicks go to LoginMenuListener.
	 */
	private void setupHeader()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.screenWidth = dm.widthPixels;
		AppConfig.screenHeight = dm.heightPixels;
		headerMenu = (HeaderMenu) findViewById(R.id.appHeaderMenu);
		headerMenu.setSpacerWidth(80);
		headerMenu.addItem(new MenuBarItem(headerMenu, R.drawable.goback_unselected,R.drawable.goback_selected, R.string.goback, 0));
		headerMenu.addSpacer(0);
		headerMenu.setOnItemClickListener(new LoginMenuListener(this));
	}
	public static String getUserName(Login login)
	{
		return login.userName;
	}


	public static String getRegisterCode(Login login)
	{
		return login.registerCode;
	}

	public static String getSessionToken(Login login)
	{
		return login.sessionToken;
	}
	
	public static String getLoginName(Login login)
	{
		return login.loginName;
	}


	public static String getSessionId(Login login)
	{
		return login.sessionId;
	}
	public static String getImei(Login login)
	{
		return login.imei;
	}



	public static void triggerSync(Login login)
	{
		login.syncUserInfo();
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Login is attempted only when the network is up and both trimmed fields are non-empty
			// and within length.
			case R.id.login_sub:
				userName = userNameInput.getText().toString().trim();
				rawPassword = passwordInput.getText().toString().trim();
				if (DeviceInfo.isNetworkAvailable(this))
				{
					if (!"".equals(userName) && !"".equals(rawPassword))
					{
						// A name must be 6 to 30 characters and a password 6 to 15; for example,
						// "abcde" (5 characters) fails and shows register_error.
						if (userName.length() > 5 && userName.length() < 31 && rawPassword.length() > 5 && rawPassword.length() < 16)
						{
							loadingDialog=new LoadingDialog(Login.this, R.string.login_loading);
							loadingDialog.show();
							// A new Thread is made on every tap, so start() is never called twice
							// on the same object; that repeat call is the only cause of
							// IllegalThreadStateException.
							Thread loginClick = new Thread(Login.this);
							try {
								loginClick.start();
							} catch(IllegalThreadStateException ex) {
								ex.printStackTrace();
							}
						}
						else
						{
							String text = getText(R.string.register_error).toString();
							showToast(text);
						}
					}
					else
					{
						String text = getText(R.string.login_user_error).toString();
						showToast(text);
					}
				}
				else
					DialogHelper.createMessageDialog(this, R.string.nethint,  R.string.msg_networkerror).show();
				break;
			case R.id.userregister:
				showRegisterDialog();
				break;
			case R.id.getpassword:
				showPasswordRecovery();
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any setContentView call, including the one
		// in the first branch below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The device identifiers are read before the branch because run() and
		// loginWithSavedAccount both put them into the login request.
		imsi=DeviceInfo.getSubscriberIdCached(Login.this);
		imei=DeviceInfo.getDeviceImei(Login.this);
		channelNumber=DeviceInfo.getChannelNumber(Login.this);
		Intent intent=getIntent();
		requestLoginExtra=intent.getStringExtra("request_login");
		String loginAck=PrefsHelper.getStringPref(this, "login_ack");
		// An empty "login_ack" means no login has succeeded on this device yet, so the form is
		// shown. Otherwise the form is skipped, since run() stores "login_ack" on success.
		if("".equals(loginAck))
		{
			setContentView(R.layout.login);
			setupHeader();
			initViews();
		}
		else
		{
			String registerFlag=PrefsHelper.getStringPref(Login.this, "register_ok");
			if(!"".equals(registerFlag))
			{
				// This thread goes on after finish() below, so the saved-account login completes
				// in the background while the next activity opens.
				new Thread()
				{
					@Override
					public void run()
					{
						loginWithSavedAccount();
					}
				}.start();
				Intent informatiomIntent=new Intent(Login.this, UserInformatiomActivity.class);
				startActivity(informatiomIntent);
				finish();	
			}
			else
			{
				Intent informatiomIntent=new Intent(Login.this, UserInformatiomActivity.class);
				startActivity(informatiomIntent);
				finish();	
			}
		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(new Thread(syncRunnable).isAlive())
		{
			new Thread(syncRunnable).interrupt();
			syncRunnable=null;
		}
		if(new	Thread(registerRunnable).isAlive())
		{
			new	Thread(registerRunnable).interrupt();
			registerRunnable=null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// finish() is called, but the key still goes to the superclass, which gets the usual
			// Back handling as well.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				VibrationHelper.vibrateTouch(getApplicationContext());
				break;
		}
		// Returning false lets the event reach the click listener too, so a press both vibrates
		// and triggers onClick.
		return false;

	}


	/**
	 * Runs on the thread started by onClick and must not touch views directly; it reports only
	 * through loginHandler.
	 */
	@Override
	public void run()
	{
		if (1==1)
		{
			
				UserInfo userInfo = new UserInfo();
				// Only the hash of the password is sent and later stored; the plain text stays in
				// rawPassword.
				userInfo.password = passwordHasher.md5(rawPassword);
				userInfo.imei = AppConfig.imei;
				userInfo.subscriberId = AppConfig.subscriberId;
				// the login name sent to the server is the hash of the user name with a fixed suffix
				loginName=passwordHasher.md5(userName+"helloworld");
				userInfo.loginName =loginName ;
				userInfo.cityName = AppConfig.cityName;
				userInfo.channelNumber = AppConfig.channelNumber;
				StoreDatabase storeDatabase = new StoreDatabase(this);
				storeDatabase.getWritableDb();
				// The stored "edition" rule is sent with the request; a reply with update set
				// replaces the rules and grades below.
				int version = storeDatabase.getScoreRule("edition");
				Logger.debug("Login", "edition"+version);
				storeDatabase.close();
				String networkType = DeviceInfo.getNetworkType(this);
				ArrayList installedApps = DeviceInfo.getInstalledUserApps(this);
				String loginRequest = DdstoreRequests.loginRequest("login_req", userInfo, version, imsi, loginName, imei, channelNumber, networkType, installedApps);
				String loginReply = NetworkUtils.sendAndReceive(loginRequest);
				Logger.info("Login", "loginResultgetResult" + loginReply);

				
				// A reply that cannot be parsed gives null here and ends in LOGIN_FAIL.
				LoginUpdateInfo musicInfoData = JsonUtils.parseUpdateInfo(loginReply);
				if (musicInfoData!=null)
				{
					if (musicInfoData.update!=0)
					{
						// The database closed above is reopened to save the new rules and user
						// grades.
						storeDatabase.getWritableDb();
						storeDatabase.saveScoreRule(musicInfoData);
						storeDatabase.saveUserGrades(musicInfoData.grades);
						storeDatabase.close();
					}
					Logger.info("erroe_code+transId", "erroe_code+transId" + musicInfoData.transId);
					if ("login_ack".equals(musicInfoData.transId))
					{
						// AppConfig.accountKey becomes the hashed name, which Modify_pwd later
						// sends with its change-password request.
						AppConfig.accountKey=passwordHasher.md5(userName+"helloworld");
						syncUserInfo();
						// The plain name is kept to prefill the form, and the hashed name and
						// password for loginWithSavedAccount. "login_ack" is written last, and it
						// is what makes the next onCreate skip the form.
						PrefsHelper.putStringPref(Login.this, "username", userName);
						PrefsHelper.putStringPref(Login.this, "login_username",passwordHasher.md5(userName+"helloworld"));
						Logger.info("=====>login_savename",PrefsHelper.getStringPref(Login.this, "username"));
						
						PrefsHelper.putStringPref(Login.this, "password",passwordHasher.md5(rawPassword));
						 
						PrefsHelper.putStringPref(Login.this, PrefKeys.phoneSimiKey,AppConfig.subscriberId); 
						PrefsHelper.putStringPref(Login.this,"login_ack", musicInfoData.transId);
						Logger.info("pi", "2"+AppConfig.subscriberId);
						new Thread(syncRunnable).start();
						// LOGIN_OK is sent only after every preference above has been written.
						loginHandler.sendEmptyMessage(LOGIN_OK);
						}
					else
					{
						loginHandler.sendEmptyMessage(LOGIN_FAIL);
					}
				
				}
				else
				{
					loginHandler.sendEmptyMessage(LOGIN_FAIL);
				}
				

		}
		else
		{
			loginHandler.sendEmptyMessage(LOGIN_ERROR);
		}

	}
	
}
