package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.telvefen.ddmusic.PersonalProfileActivity;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.UserInformatiomActivity;

public class SecurityAnswerListener
        implements android.content.DialogInterface.OnClickListener {

    final PersonalProfileActivity activity;
    final Spinner questionSpinner;
    final EditText answerEdit;
    final Spinner secondQuestionSpinner;
    final EditText secondAnswerEdit;
    final CustomDialog dialog;

    public SecurityAnswerListener(PersonalProfileActivity personalprofileactivity, Spinner spinner, EditText edittext1,
                                  Spinner spinner1, EditText edittext, CustomDialog customdialog) {
        activity = personalprofileactivity;
        questionSpinner = spinner;
        answerEdit = edittext1;
        secondQuestionSpinner = spinner1;
        secondAnswerEdit = edittext;
        dialog = customdialog;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        PersonalProfileActivity.getLocalUserInfo(activity).questionId = String.valueOf(questionSpinner.getSelectedItemPosition());
        PersonalProfileActivity.getLocalUserInfo(activity).answer = PersonalProfileActivity.getHasher(activity).md5(answerEdit.getText().toString().trim());
        PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId = String.valueOf(secondQuestionSpinner.getSelectedItemPosition());
        PersonalProfileActivity.getLocalUserInfo(activity).newAnswer = PersonalProfileActivity.getHasher(activity).md5(secondAnswerEdit.getText().toString().trim());
        Logger.info("PersonalProfileActivity", (new StringBuilder("questionid==  ")).append(PersonalProfileActivity.getLocalUserInfo(activity).questionId).append("\n").append(PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId).toString());
        if (DeviceInfo.isNetworkAvailable(activity)) {
            if ("0".equals(PersonalProfileActivity.getLocalUserInfo(activity).questionId) || null == PersonalProfileActivity.getLocalUserInfo(activity).answer || "0".equals(PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId) || null == PersonalProfileActivity.getLocalUserInfo(activity).newAnswer) {
                PersonalProfileActivity.showToast(activity, activity.getResources().getText(R.string.editpwderorprompt).toString());
                DialogHelper.setDialogShowing(dialog, false);
                return;
            }
            final String s1 = DdstoreRequests.changeSecurityQuestionRequest("edit_getback_pwd_answer_req", PersonalProfileActivity.getUserId(activity), PersonalProfileActivity.getLocalUserInfo(activity));
            // the server is asked on a worker thread and its reply shown on the UI thread
            new Thread() {
                @Override
                public void run() {
                    final String s2 = NetworkUtils.sendAndReceive(s1);
                    // the request carries the security answers, so it is not logged
                    Logger.info("PersonalProfileActivity", "editSubmit");
                    Logger.info("PersonalProfileActivity", (new StringBuilder("editSubmitReback")).append(s2).toString());
                    final String s = JsonUtils.checkTransId(s2);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (s2 != null && s != null) {
                                PersonalProfileActivity.showToast(activity, activity.getResources().getText(R.string.getpwdsuccestion).toString());
                                Intent intent = new Intent(activity, UserInformatiomActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            } else {
                                // no reply at all is a network error, not a refusal
                                String s3 = s2 == null ? activity.getText(R.string.msg_networkerror).toString() : DeviceInfo.getErrorMessage(activity, AppConfig.errorMessage);
                                PersonalProfileActivity.showToast(activity, s3);
                                return;
                            }
                        }
                    });
                }
            }.start();
        } else {
            DialogHelper.createMessageDialog(activity, R.string.nethint, R.string.msg_networkerror).show();
            DialogHelper.setDialogShowing(dialog, false);
            return;
        }
    }
}
