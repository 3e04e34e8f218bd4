/*
 * Submit handler for the change-security-question dialog. It copies the chosen old and new
 * question positions, with MD5 hashes of the trimmed answers, into the activity's local user info
 * and checks them. When the network is up, it sends the change request on a worker thread. The
 * reply is handled back on the UI thread: success opens UserInformatiomActivity and closes the
 * profile screen, and anything else becomes a toast.
 */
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
    final Spinner newQuestionSpinner;
    final EditText newAnswerEdit;
    final CustomDialog dialog;

    public SecurityAnswerListener(PersonalProfileActivity personalprofileactivity, Spinner questionSpinner, EditText answerEdit,
                                  Spinner newQuestionSpinner, EditText newAnswerEdit, CustomDialog customdialog) {
        activity = personalprofileactivity;
        this.questionSpinner = questionSpinner;
        this.answerEdit = answerEdit;
        this.newQuestionSpinner = newQuestionSpinner;
        this.newAnswerEdit = newAnswerEdit;
        dialog = customdialog;
    }

    public void onClick(DialogInterface dialoginterface, int which) {
        // Spinner positions serve as question ids, so the first entry gives "0", which the check
        // below refuses.
        PersonalProfileActivity.getLocalUserInfo(activity).questionId = String.valueOf(questionSpinner.getSelectedItemPosition());
        // Answers are hashed before they are stored, so the user info never holds the typed text.
        PersonalProfileActivity.getLocalUserInfo(activity).answer = PersonalProfileActivity.getHasher(activity).md5(answerEdit.getText().toString().trim());
        PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId = String.valueOf(newQuestionSpinner.getSelectedItemPosition());
        PersonalProfileActivity.getLocalUserInfo(activity).newAnswer = PersonalProfileActivity.getHasher(activity).md5(newAnswerEdit.getText().toString().trim());
        Logger.info("PersonalProfileActivity", (new StringBuilder("questionid==  ")).append(PersonalProfileActivity.getLocalUserInfo(activity).questionId).append("\n").append(PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId).toString());
        // The values are written to the user info before this check, so they stay there even when
        // the check or the network test fails.
        if (DeviceInfo.isNetworkAvailable(activity)) {
            if ("0".equals(PersonalProfileActivity.getLocalUserInfo(activity).questionId) || null == PersonalProfileActivity.getLocalUserInfo(activity).answer || "0".equals(PersonalProfileActivity.getLocalUserInfo(activity).newQuestionId) || null == PersonalProfileActivity.getLocalUserInfo(activity).newAnswer) {
                PersonalProfileActivity.showToast(activity, activity.getResources().getText(R.string.editpwderorprompt).toString());
                // Both refusal paths clear the dialog's showing flag through DialogHelper; the
                // network path below leaves it unchanged.
                DialogHelper.setDialogShowing(dialog, false);
                return;
            }
            // The request is built on the UI thread from the values just stored, and the worker
            // thread captures it as a final local.
            final String request = DdstoreRequests.changeSecurityQuestionRequest("edit_getback_pwd_answer_req", PersonalProfileActivity.getUserId(activity), PersonalProfileActivity.getLocalUserInfo(activity));
            // the server is asked on a worker thread and its reply shown on the UI thread
            new Thread() {
                @Override
                public void run() {
                    final String reply = NetworkUtils.sendAndReceive(request);
                    // the request carries the security answers, so it is not logged
                    Logger.info("PersonalProfileActivity", "editSubmit");
                    Logger.info("PersonalProfileActivity", (new StringBuilder("editSubmitReback")).append(reply).toString());
                    // The reply and its checked trans id are both captured as finals so that the
                    // UI runnable can read them.
                    final String transId = JsonUtils.checkTransId(reply);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Success needs a reply and a non-null result from checkTransId.
                            // Finishing removes the profile screen once the user information
                            // screen starts. If the server answered but failed the check, the
                            // toast text is looked up from AppConfig.errorMessage.
                            if (reply != null && transId != null) {
                                PersonalProfileActivity.showToast(activity, activity.getResources().getText(R.string.getpwdsuccestion).toString());
                                Intent intent = new Intent(activity, UserInformatiomActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                                return;
                            } else {
                                // no reply at all is a network error, not a refusal
                                String message = reply == null ? activity.getText(R.string.msg_networkerror).toString() : DeviceInfo.getErrorMessage(activity, AppConfig.errorMessage);
                                PersonalProfileActivity.showToast(activity, message);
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
