/*
 * Button listener that marks the given CustomDialog as showing through DialogHelper, whatever
 * button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.PersonalProfileActivity;

public class DialogConfirmListener
        implements android.content.DialogInterface.OnClickListener {

    final PersonalProfileActivity activity;
    final CustomDialog dialog;

    public DialogConfirmListener(PersonalProfileActivity personalprofileactivity, CustomDialog customdialog) {
        activity = personalprofileactivity;
        dialog = customdialog;
    }

    /**
     * Any button index leads to the same call with true, while SecurityAnswerListener passes false
     * on its failure paths.
     */
    public void onClick(DialogInterface dialoginterface, int which) {
        DialogHelper.setDialogShowing(dialog, true);
    }
}
