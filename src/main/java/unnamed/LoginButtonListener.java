package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvefen.ddmusic.Login;
import com.telvefen.ddmusic.R;

/**
 * OK of the password-retrieval dialog (twin of SecurityAnswerListener). The security question and
 * answer go to the server with the account key; a right answer brings a new password, which is
 * kept in "getPwdResult" for the user information screen to show once, and is used to log in.
 */
public class LoginButtonListener
        implements android.content.DialogInterface.OnClickListener, Runnable {

    final Login login;
    final Spinner questionSpinner;
    final EditText answerEdit;
    final EditText nameEdit;
    final CustomDialog dialog;
    private String questionId;
    private String answer;
    private String name;

    public LoginButtonListener(Login login, Spinner questionSpinner, EditText answerEdit, EditText nameEdit,
                               CustomDialog customdialog) {
        this.login = login;
        this.questionSpinner = questionSpinner;
        this.answerEdit = answerEdit;
        this.nameEdit = nameEdit;
        dialog = customdialog;
    }

    public void onClick(DialogInterface dialoginterface, int which) {
        questionId = String.valueOf(questionSpinner.getSelectedItemPosition());
        answer = Login.getPasswordHasher(login).md5(answerEdit.getText().toString().trim());
        name = nameEdit.getText().toString().trim();
        // md5 of an empty answer is null; the dialog stays open until all three are given
        if ("0".equals(questionId) || answer == null || "".equals(name)) {
            Login.showMessage(login, login.getText(R.string.getpassword_error).toString());
            DialogHelper.setDialogShowing(dialog, false);
            return;
        }
        if (!DeviceInfo.isNetworkAvailable(login)) {
            DialogHelper.createMessageDialog(login, R.string.nethint, R.string.msg_networkerror).show();
            DialogHelper.setDialogShowing(dialog, false);
            return;
        }
        Login.setLoadingDialog(login, new LoadingDialog(login, R.string.dialog_connection));
        Login.getLoadingDialog(login).show();
        new Thread(this).start();
    }

    public void run() {
        String request = DdstoreRequests.verifyAnswerRequest("getback_pwd_req",
                Login.getPasswordHasher(login).md5(name + "helloworld"), questionId, answer);
        String reply = NetworkUtils.sendAndReceive(request);
        Logger.info("Login", "getback_pwd_Result" + (reply == null ? "null" : JsonUtils.getTransId(reply)));
        String newPwd = reply == null || JsonUtils.checkTransId(reply) == null ? null : JsonUtils.getBodyField(reply, "newpwd");
        if (newPwd == null) {
            Login.getLoginHandler(login).sendEmptyMessage(Login.LOGIN_FAIL);
            return;
        }
        PrefsHelper.putStringPref(login, "getPwdResult", newPwd);
        Login.setUserName(login, name);
        Login.setRawPassword(login, newPwd);
        login.delayedRunnable.run();
    }
}
