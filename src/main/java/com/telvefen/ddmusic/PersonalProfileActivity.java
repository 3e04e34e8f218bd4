/*
 * Lets a logged-in user edit their profile and optionally set a password-recovery question.
 * onCreate reads the stored user row from StoreDatabase and fills the text fields, sex radios,
 * birth-date buttons and three spinners. It keeps the birth parts both as strings and as ints,
 * with a zero-based month, for the date picker. A click on the amend button runs submitProfile,
 * which copies the form into AppConfig and the database. It then either sends the profile in the
 * background and opens UserInformatiomActivity, or, when a question and answer are given, waits
 * for the server's reply first. Static accessors expose the private birth fields, buttons, stored
 * user row, hasher and user id to code holding an instance.
 */
package com.telvefen.ddmusic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.PatternSyntaxException;

import unnamed.AppConfig;
import unnamed.AlertDialogBuilder;
import unnamed.CustomDialog;
import unnamed.DatePickerListener;
import unnamed.DdstoreRequests;
import unnamed.DeviceInfo;
import unnamed.DialogHelper;
import unnamed.DialogConfirmListener;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.Md5Hasher;
import unnamed.NetworkUtils;
import unnamed.SecurityAnswerListener;
import unnamed.StoreDatabase;
import unnamed.UserInfo;

/**
 * 管理个人资料
 */
public class PersonalProfileActivity extends Activity implements
		View.OnClickListener {

	private EditText tv_nickname, tv_nativeplace;
	private RadioButton rb_male, rb_female;
	private Button birthyear, birthmonth, birthday, cancel, amend;
	private LinearLayout ll_birth;
	/**
	 * Row read in onCreate; it is used only to fill the form.
	 */
	private UserInfo saveUser;
	private Spinner spProfession, spAnnualincome, spinnerpasswordrequest;
	private EditText etpasswordanswer;
	/**
	 * Birth date as shown on the three buttons and joined as year-month-day on submit; with no
	 * stored birthday the defaults give "1990-1-01".
	 */
	private String birthyear_str = "1990", birthmonth_str = "1",
			birthday_str = "01", sex_str = "";
	/**
	 * Same date for DatePickerDialog; the month is zero-based, so mMonth 0 is January while
	 * birthmonth_str is "1".
	 */
	private int mYear = 1990, mMonth = 0, mDay = 1;
	private String nativePlace = "";
	/**
	 * Item 0 is a prompt and items 1 to 7 are questions; the selected position is what gets sent
	 * as the question id.
	 */
	private String[] questionItems;
	private Md5Hasher passwordHasher = new Md5Hasher(); // 字符串迭代加密类
	private Toast mToast;
	private StoreDatabase mDbHelper;
	private String userId;
	/**
	 * Row read back from the database after submitProfile writes it; requests are built from this
	 * object, and the security question and hashed answer are put into it in memory only.
	 */
	private UserInfo saveLocalUserInfo;
	/**
	 * Spinner positions, stored in the user row's career and income fields as their decimal
	 * strings.
	 */
	private int profession;
	private int income;

	// 供外部监听器访问的方法
	public static int setYear(PersonalProfileActivity activity, int year) {
		activity.mYear = year;
		return year;
	}

	public static String getBirthYearString(PersonalProfileActivity activity) {
		return activity.birthyear_str;
	}

	public static String setBirthYearString(PersonalProfileActivity activity,
			String year) {
		activity.birthyear_str = year;
		return year;
	}

	public static int setMonth(PersonalProfileActivity activity, int month) {
		activity.mMonth = month;
		return month;
	}

	public static Button getBirthYearButton(PersonalProfileActivity activity) {
		return activity.birthyear;
	}

	public static String setBirthMonthString(PersonalProfileActivity activity,
			String month) {
		activity.birthmonth_str = month;
		return month;
	}

	public static int setDay(PersonalProfileActivity activity, int day) {
		activity.mDay = day;
		return day;
	}

	public static String getBirthMonthString(PersonalProfileActivity activity) {
		return activity.birthmonth_str;
	}

	public static String setBirthDayString(PersonalProfileActivity activity,
			String day) {
		activity.birthday_str = day;
		return day;
	}

	public static Button getBirthMonthButton(PersonalProfileActivity activity) {
		return activity.birthmonth;
	}

	/**
	 * Delegates to the private instance showToast, so the toast is built with the application
	 * context.
	 */
	public static void showToast(PersonalProfileActivity activity, String str) {
		activity.showToast(str);
	}

	public static String getBirthDayString(PersonalProfileActivity activity) {
		return activity.birthday_str;
	}

	public static Button getBirthDayButton(PersonalProfileActivity activity) {
		return activity.birthday;
	}

	public static UserInfo getLocalUserInfo(PersonalProfileActivity activity) {
		return activity.saveLocalUserInfo;
	}

	public static Md5Hasher getHasher(PersonalProfileActivity activity) {
		return activity.passwordHasher;
	}

	public static String getUserId(PersonalProfileActivity activity) {
		return activity.userId;
	}

	// 显示年月日
	private void showDatePicker() {
		// The inflated layout is never attached to a window; only its DatePicker goes to the
		// listener, while the dialog itself starts from mYear, mMonth and mDay.
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout birthView = (LinearLayout) inflater.inflate(
				R.layout.date_picker, null);
		DatePicker mDatePicker = (DatePicker) birthView
				.findViewById(R.id.DatePicker01);
		new DatePickerDialog(this, new DatePickerListener(this, mDatePicker),
				mYear, mMonth, mDay).show();
	}

	private void showToast(String str) {
		// A new toast is built on each call and kept in mToast; it is centred vertically with a
		// 1-pixel offset on each axis.
		mToast = Toast.makeText(getApplicationContext(), str,
				Toast.LENGTH_LONG);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
		mToast.show();
	}

	// sends a packet on a worker thread, as the UI thread may not use the network
	private void sendInBackground(final String packet) {
		new Thread() {
			@Override
			public void run() {
				NetworkUtils.sendPacket(packet);
			}
		}.start();
	}

	/**
	 * 提交用户信息的按钮处理函数
	 */
	private void submitProfile() {
		// Positions are read, not labels, so index 0, the prompt item, is what gets saved when no
		// profession or income was picked.
		profession = spProfession.getSelectedItemPosition();
		income = spAnnualincome.getSelectedItemPosition();
		Logger.info("PersonalProfileActivity", spProfession.getSelectedItem()
				.toString()
				+ "1111" + spAnnualincome.getSelectedItem().toString());
		String user_name = tv_nickname.getText().toString();
		//过滤双引号
		user_name=user_name.replace("\\", "\\\\\\\\");
		user_name = user_name.replace("\"", "\uFFFD\uFFFD");
		user_name = user_name.trim();
		String user_region = tv_nativeplace.getText().toString();
		//过滤双引号
		user_region=user_region.replace("\\", "\\\\\\\\");
		user_region=user_region.replace("\"", "\uFFFD\uFFFD");
		user_region = user_region.trim();
		//生日的拼写formate为 年-月-日
		String user_born = birthyear_str + "-" + birthmonth_str + "-"
				+ birthday_str;
		Logger.info("userborn", "" + user_born);
		// If neither radio is checked, sex_str keeps its earlier value, which starts as the empty
		// string.
		if (rb_male.isChecked()) {
			sex_str = "1";
		}
		if (rb_female.isChecked()) {
			sex_str = "2";
		}
		// These static values are written before the database update and before any network check,
		// so they change even when the submit later stops at an error.
		AppConfig.profileNickname = user_name;
		AppConfig.profileSex = sex_str;
		AppConfig.profileRegion = user_region;
		AppConfig.profileBirthday = user_born;
		AppConfig.profileCareer = profession;
		AppConfig.profileIncome = income;

		// 写入用户输入数据到内存
		UserInfo saveUserInfo = new UserInfo();
		saveUserInfo.nickname = user_name;
		saveUserInfo.region = user_region;
		// "--" can only come from three empty parts; in that case the birthday field is left
		// unset.
		if(!"--".equals(user_born)){
		saveUserInfo.birthday = user_born;
		}
		saveUserInfo.sex = sex_str;
		saveUserInfo.career = String.valueOf(profession);
		saveUserInfo.income = String.valueOf(income);
		//更新本地数据库
		mDbHelper = new StoreDatabase(this);
		mDbHelper.getWritableDb();
		mDbHelper.updateUserProfile(saveUserInfo);
		saveLocalUserInfo = mDbHelper.getUserInfo();
		mDbHelper.close();

		// Position 0 of this spinner is the prompt item, so "0" means no question was chosen.
		String requestanswernum = String.valueOf(spinnerpasswordrequest
				.getSelectedItemPosition());
		String requestanswer = etpasswordanswer.getText().toString();
		requestanswer = requestanswer.trim();
		// Three outcomes. A chosen question with an answer but no network shows an error toast and
		// stays on this screen. A missing question or answer sends the profile only if the network
		// is up, then leaves either way. A chosen question, an answer and a network go to the else
		// branch and wait for the server.
		if ("0".equals(requestanswernum) || "".equals(requestanswer)
				|| !DeviceInfo.isNetworkAvailable(this)) {
			// Reaching here with, say, question position 3 and answer "abc" means only the network
			// was missing.
			if (!("0".equals(requestanswernum)) && !("".equals(requestanswer))) {
				String message = getText(
						R.string.getpasswordrequesterror).toString();
				showToast(message);
			} else {
				// 向协议账号发送的json数据
				//连网时更新
				if (DeviceInfo.isNetworkAvailable(this)) {
					// Sent without waiting for any reply; the screen closes right after.
					String userinfocontent = DdstoreRequests
							.updateProfileRequest("edit_userinfo_req",
									saveLocalUserInfo, userId);
					sendInBackground(userinfocontent);
					Logger.info("PersonalProfileActivity", "editSubmit"
							+ userinfocontent);
				}
				// 跳转到个人资料浏览界面
				Intent intent = new Intent(PersonalProfileActivity.this,
						UserInformatiomActivity.class);
				startActivity(intent);
				finish(); // 完成个人资料管理界面
			}
		} else {
			// 密保问题及加密后的答案
			saveLocalUserInfo.questionId = requestanswernum;
			saveLocalUserInfo.answer = passwordHasher.md5(requestanswer);
			// Declared final so the worker thread's anonymous class can read it.
			final String questionRequest = DdstoreRequests
					.updateProfileRequest("edit_userinfo_req",
							saveLocalUserInfo, userId);
			// the server is asked on a worker thread and its reply handled on the UI thread
			new Thread() {
				@Override
				public void run() {
					// Blocks the worker thread until a reply or a failure; both values are
					// computed here so the UI runnable only reads them.
					final String line = NetworkUtils.sendAndReceive(questionRequest);
					// A non-null id leads to the success path below; a reply without one leads to
					// the re-entry dialog.
					final String transId = JsonUtils.checkTransId(line);
					Logger.info("PersonalProfileActivity", "editSubmit"
							+ questionRequest);
					Logger.info("PersonalProfileActivity", "editSubmitReback" + line);
					runOnUiThread(new Runnable() {
						public void run() {
							if (line == null) {
								// no reply: nothing was saved on the server
								DialogHelper.createMessageDialog(PersonalProfileActivity.this, R.string.nethint,
										R.string.msg_networkerror).show();
							} else if (transId != null) {
								// Rebuilds the request from saveLocalUserInfo, which still holds
								// the chosen question and hashed answer, sends it again without
								// waiting, then opens the profile screen.
								final String userinfocontent = DdstoreRequests
										.updateProfileRequest("edit_userinfo_req",
												saveLocalUserInfo, userId);
								sendInBackground(userinfocontent);
								Logger.info("PersonalProfileActivity", "editSubmit"
										+ userinfocontent);
								// 跳转到个人资料浏览界面
								Intent intent = new Intent(PersonalProfileActivity.this,
										UserInformatiomActivity.class);
								startActivity(intent);
								finish(); // 完成个人资料管理界面
							} else {
								// The server replied without a transaction id, so a dialog asks
								// for the original question and answer and for a new question and
								// answer.
								AlertDialogBuilder builder = new AlertDialogBuilder(PersonalProfileActivity.this);
								CustomDialog dialog = builder.create();
								RelativeLayout mRelativeLayout = (RelativeLayout) LayoutInflater
										.from(PersonalProfileActivity.this).inflate(
												R.layout.edit_retrieve_password_request, null);
								dialog.setCustomView(mRelativeLayout);
								dialog.setTitle(R.string.edit_getpassword);
								// These locals shadow the activity's spinnerpasswordrequest and
								// etpasswordanswer fields and refer to the dialog's own views.
								Spinner spinnerpasswordrequest = (Spinner) mRelativeLayout
										.findViewById(R.id.passwordrequest);
								// Items 1 to 7 are the same strings as in questionItems, so a
								// position means the same question in every spinner; only item 0
								// differs.
								String[] oldQuestionItems = {
										getResources().getString(R.string.original_pwd_requestion),
										getResources().getString(R.string.requestion1),
										getResources().getString(R.string.requestion2),
										getResources().getString(R.string.requestion3),
										getResources().getString(R.string.requestion4),
										getResources().getString(R.string.requestion5),
										getResources().getString(R.string.requestion6),
										getResources().getString(R.string.requestion7) };
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonalProfileActivity.this,
										android.R.layout.simple_spinner_item, oldQuestionItems);
								// 为适配器设置下拉列表下拉时的菜单样式
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								// 将适配器添加到下拉列表上
								spinnerpasswordrequest.setAdapter(adapter);
								EditText etpasswordanswer = (EditText) mRelativeLayout
										.findViewById(R.id.passwordanswer);
								Spinner spinnernewpasswordrequest = (Spinner) mRelativeLayout
										.findViewById(R.id.newpasswordrequest);
								String[] newQuestionItems = {
										getResources().getString(R.string.new_pwd_requestion),
										getResources().getString(R.string.requestion1),
										getResources().getString(R.string.requestion2),
										getResources().getString(R.string.requestion3),
										getResources().getString(R.string.requestion4),
										getResources().getString(R.string.requestion5),
										getResources().getString(R.string.requestion6),
										getResources().getString(R.string.requestion7) };
								ArrayAdapter<String> newadapter = new ArrayAdapter<String>(
										PersonalProfileActivity.this, android.R.layout.simple_spinner_item,
										newQuestionItems);
								// 为适配器设置下拉列表下拉时的菜单样式
								newadapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinnernewpasswordrequest.setAdapter(newadapter);
								EditText etnewpasswordanswer = (EditText) mRelativeLayout
										.findViewById(R.id.newpasswordanswer);
								// The confirm button hands the four dialog views and the dialog to
								// SecurityAnswerListener; the close button goes to
								// DialogConfirmListener.
								dialog.setButton(DialogInterface.BUTTON_POSITIVE,
										getString(R.string.dialog_okbtn),
										new SecurityAnswerListener(PersonalProfileActivity.this, spinnerpasswordrequest,
												etpasswordanswer, spinnernewpasswordrequest,
												etnewpasswordanswer, dialog));
								dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										getString(R.string.dialog_closebtn),
										new DialogConfirmListener(PersonalProfileActivity.this, dialog));
								dialog.show();
							}
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the amend and cancel buttons and the birth-date row are registered with this
		// listener in onCreate.
		switch (v.getId()) {
		// 修改个人资料界面的修改按钮
		case R.id.amend:
			submitProfile();
			break;
		// 修改个人资料界面的取消按钮
		case R.id.cancel:
			finish();
			break;
		// 用于选择日期
		case R.id.choosebirth:
			showDatePicker();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView and throws
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.personalprofile); // 分配页面
		// A stored career value is a position in this list, so reordering or inserting items
		// changes what saved numbers mean; the income list below follows the same rule.
		String[] proItems = {
				getResources().getString(R.string.choose_profession),
				getResources().getString(R.string.student),
				getResources().getString(R.string.soldier),
				getResources().getString(R.string.boss),
				getResources().getString(R.string.profession1),
				getResources().getString(R.string.profession2),
				getResources().getString(R.string.profession3),
				getResources().getString(R.string.profession4),
				getResources().getString(R.string.profession5),
				getResources().getString(R.string.profession6),
				getResources().getString(R.string.profession7),
				getResources().getString(R.string.profession8),
				getResources().getString(R.string.profession9),
				getResources().getString(R.string.profession10),
				getResources().getString(R.string.profession11),
				getResources().getString(R.string.profession12),
				getResources().getString(R.string.profession13),
				getResources().getString(R.string.profession14),
				getResources().getString(R.string.profession15),
				getResources().getString(R.string.profession16),
				getResources().getString(R.string.other) }; // 职业下拉列表

		String[] incomeItems = {
				getResources().getString(R.string.choose_income),
				getResources().getString(R.string.income1),
				getResources().getString(R.string.income2),
				getResources().getString(R.string.income3),
				getResources().getString(R.string.income4),
				getResources().getString(R.string.income5),
				getResources().getString(R.string.income6),
				getResources().getString(R.string.income7),
				getResources().getString(R.string.income8),
				getResources().getString(R.string.income9),

				getResources().getString(R.string.income10), }; // 年收入下拉列表
		questionItems = new String[] {
				getResources().getString(R.string.requestion),
				getResources().getString(R.string.requestion1),
				getResources().getString(R.string.requestion2),
				getResources().getString(R.string.requestion3),
				getResources().getString(R.string.requestion4),
				getResources().getString(R.string.requestion5),
				getResources().getString(R.string.requestion6),
				getResources().getString(R.string.requestion7) }; // 密码问题列表
		// The login name serves as the user id in every request from this screen.
		userId = DeviceInfo.getLoginUsername(this);

		// 从本地数据库获取用户信息
		mDbHelper = new StoreDatabase(this);
		mDbHelper.getWritableDb();
		saveUser = mDbHelper.getUserInfo();
		mDbHelper.close();
		String user_name = saveUser.nickname;
		String user_sex = saveUser.sex;
		// The literal text "null" is treated as no region, which leaves nativePlace empty.
		if (!"null".equals(saveUser.region)) {
			nativePlace = saveUser.region;
		}
		// Parsed only when the stored text is non-empty and not "null"; otherwise the value stays
		// 0 and the prompt item is selected. For example, "5" selects position 5. Income below
		// works the same way.
		if (!"".equals(saveUser.career)&&saveUser.career!=""&&saveUser.career!=null&&!"null".equals(saveUser.career)) {
			profession = Integer.parseInt(saveUser.career);
		}
		if (!"".equals(saveUser.income)&&saveUser.income!=""&&saveUser.income!=null&&!"null".equals(saveUser.income)) {
			income = Integer.parseInt(saveUser.income);
		}

		// If a NullPointerException or PatternSyntaxException is thrown, parts assigned before it
		// are kept and the rest keep their defaults.
		try {
			// A birthday such as "1988-07-23 00:00" splits on "-" into "1988", "07" and "23
			// 00:00", giving mYear 1988, mMonth 6 and day "23".
			if (!"".equals(saveUser.birthday)&&saveUser.birthday!=""&&saveUser.birthday!=null&&!"null".equals(saveUser.birthday)) {
				String user_born = saveUser.birthday;
				String user_borns[] = user_born.split("-");
				for (String ss : user_borns)
					Logger.info("PersonalProfileActivity", "user_born" + ss);
				birthyear_str = user_borns[0];
				mYear = Integer.parseInt(birthyear_str);
				// Month and day are optional; missing parts keep their defaults.
				if (user_borns.length > 1) {
					birthmonth_str = user_borns[1];
					mMonth = Integer.parseInt(birthmonth_str) - 1;
				}
				if (user_borns.length > 2) {
					// A one-character day such as "5" is kept whole; longer parts are cut to their
					// first two characters.
					if (user_borns[2].length() >= 2) {
						birthday_str = user_borns[2].trim().substring(0, 2);
					} else
						birthday_str = user_borns[2].trim();
					mDay = Integer.parseInt(birthday_str);
				}
			}

		} catch (NullPointerException ex) {

		} catch (PatternSyntaxException ex) {

		}
		tv_nickname = (EditText) findViewById(R.id.nickname);
		tv_nickname.setText(user_name);
		rb_male = (RadioButton) findViewById(R.id.male);
		rb_female = (RadioButton) findViewById(R.id.female);
		// "2" checks female and "1" checks male, the same codes submitProfile writes; any other
		// value leaves both unchecked.
		if ("2".equals(user_sex)) {
			rb_female.setChecked(true);
		} else if ("1".equals(user_sex)) {
			rb_male.setChecked(true);
		}
		tv_nativeplace = (EditText) findViewById(R.id.nativeplace);
		tv_nativeplace.setText(nativePlace);
		// The three buttons only display the date; the click that opens the picker is on the
		// enclosing choosebirth layout.
		birthyear = (Button) findViewById(R.id.birthyear);
		birthyear.setText(birthyear_str);
		birthmonth = (Button) findViewById(R.id.birthmonth);
		birthmonth.setText(birthmonth_str);
		birthday = (Button) findViewById(R.id.birthday);
		birthday.setText(birthday_str);
		ll_birth = (LinearLayout) findViewById(R.id.choosebirth); // 选择出生日期
		ll_birth.setOnClickListener(this);
		spProfession = (Spinner) findViewById(R.id.profession);
		ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, proItems);
		// 为适配器设置下拉列表下拉时的菜单样式
		proAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		spProfession.setAdapter(proAdapter);
		spAnnualincome = (Spinner) findViewById(R.id.income);
		ArrayAdapter<String> incomeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, incomeItems);
		// 为适配器设置下拉列表下拉时的菜单样式
		incomeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		spAnnualincome.setAdapter(incomeAdapter);
		spinnerpasswordrequest = (Spinner) findViewById(R.id.passwordrequest);
		ArrayAdapter<String> psadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, questionItems);
		// 为适配器设置下拉列表下拉时的菜单样式
		psadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		spinnerpasswordrequest.setAdapter(psadapter);
		etpasswordanswer = (EditText) findViewById(R.id.passwordanswer);
		amend = (Button) findViewById(R.id.amend);
		amend.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// 选中当前用户职业和年收入
		spProfession.setSelection(profession);
		spAnnualincome.setSelection(income);
	}

}
