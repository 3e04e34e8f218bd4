/*
 * Changes the signed-in user's password on the server. onClick checks the three fields and, when
 * they pass, shows a LoadingDialog and runs run() on a new thread. run() sends the hashed old and
 * new passwords under AppConfig.accountKey and posts 0 on success, or 1 on any failure, to a
 * ModifyPwdHandler. On success the saved "password" preference is replaced, so later automatic
 * logins send the new hash.
 */
package com.telvefen.ddmusic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.DdstoreRequests;
import unnamed.DialogHelper;
import unnamed.JsonUtils;
import unnamed.LoadingDialog;
import unnamed.Md5Hasher;
import unnamed.ModifyPwdHandler;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;

/**
 * <修改密码activity>
 * <功能描述>修改密码</功能描述>
 */
public class Modify_pwd extends Activity implements View.OnClickListener, Runnable
{

	private EditText		originalPwdInput;
	private EditText		newPwdInput;
	private EditText		confirmPwdInput;
	private Button			modifyButton;
	private Button			closeButton;
	private String			originalPwd;
	private String			newPwd;
	private String			confirmPwd;
	/**
	 * Created in onClick before the worker starts and exposed through getLoadingDialog, so code
	 * holding this activity can reach it.
	 */
	private LoadingDialog	loadingDialog;
	private String			requestModify;
	private Md5Hasher		passwordHasher = new Md5Hasher();

	private Toast			toast;


	private Handler			handler		= new ModifyPwdHandler(this);

	public static EditText getOriginalPwdInput(Modify_pwd modify_pwd)
	{
		return modify_pwd.originalPwdInput;
	}


	public static void showMessage(Modify_pwd modify_pwd,String msg)
	{
		modify_pwd.showToast(msg);
	}


	/**
	 * Toast提示对话框
	 * @param msg
	 */
	private void showToast(String msg)
	{
		toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 1, 1);
		toast.show();
	}


	public static LoadingDialog getLoadingDialog(Modify_pwd modify_pwd)
	{
		return modify_pwd.loadingDialog;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.modifypwd:
				originalPwd = originalPwdInput.getText().toString().trim();
				newPwd = newPwdInput.getText().toString().trim();
				confirmPwd = confirmPwdInput.getText().toString().trim();
				if (DeviceInfo.isNetworkAvailable(this))
				{
					// A string passes only if its default-charset encoding uses one byte per char;
					// under UTF-8 any non-ASCII character fails, e.g. "abc密" gives 6 bytes for 4
					// chars. The original password gets this check but no length check.
					if (originalPwd.getBytes().length == originalPwd.length() && newPwd.getBytes().length == newPwd.length())
					{
						// The new password must be 6 to 15 characters long, the same range the
						// login form accepts.
						if (newPwd.length() > 5 && newPwd.length() < 16)
						{
							if (newPwd.equals(confirmPwd) && !"".equals(newPwd))
							{
								loadingDialog=new LoadingDialog(this, R.string.amendpw_loading);
								loadingDialog.show();
								Thread modifyClick = new Thread(this);
								try {
									modifyClick.start();
								} catch(IllegalThreadStateException ex) {
									ex.printStackTrace();
								}
							}
							else
							{
								// On a mismatch only the two new-password fields are cleared; the
								// original password stays filled in.
								newPwdInput.setText("");
								confirmPwdInput.setText("");
								String text = getText(R.string.passworddiffrent).toString();
								showToast(text);
							}
						}
						else
						{
							String text = getText(R.string.prompt_pw).toString();
							showToast(text);
						}
					}
					else
					{
						String text = getText(R.string.pwd_pattern).toString();
						showToast(text);
					}
				}
				else
					DialogHelper.createMessageDialog(this, R.string.nethint, R.string.msg_networkerror).show();
				break;

			case R.id.dialog_closebtn:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_pwd);
		originalPwdInput = (EditText) findViewById(R.id.original_password);
		newPwdInput = (EditText) findViewById(R.id.new_password);
		confirmPwdInput = (EditText) findViewById(R.id.confirm_password);
		modifyButton = (Button) findViewById(R.id.modifypwd);
		modifyButton.setOnClickListener(this);
		closeButton = (Button) findViewById(R.id.dialog_closebtn);
		closeButton.setOnClickListener(this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen closes it, but a change request already started keeps running on its
		// thread.
		finish();

	}

	@Override
	public void run()
	{
		String oldPwdHash = passwordHasher.md5(originalPwd);
		String newPwdHash = passwordHasher.md5(newPwd);
		// accountKey is the hashed login name set by Login on a successful login.
		requestModify = DdstoreRequests.changePasswordRequest("edit_userpwd_store_req", AppConfig.accountKey, oldPwdHash, newPwdHash);
		String modifyResult = NetworkUtils.sendAndReceive(requestModify);
		String modifyInfo = JsonUtils.checkTransId(modifyResult);
		// Success needs three things: a reply, a trans id accepted by checkTransId, and a body
		// "result" of "0". Any other case posts 1.
		if (modifyResult != null && modifyInfo != null)
		{

			String bodyField = JsonUtils.getBodyField(modifyResult, "result");
			if ("0".equals(bodyField))
			{
				// The stored hash is updated so that Login's saved-account login keeps matching
				// the server.
				PrefsHelper.putStringPref(Modify_pwd.this, "password",passwordHasher.md5(newPwd));
				handler.sendEmptyMessage(0);
			}
			else
			{
				handler.sendEmptyMessage(1);
			}
		}
		else
		{
			handler.sendEmptyMessage(1);
		}

	}

}
