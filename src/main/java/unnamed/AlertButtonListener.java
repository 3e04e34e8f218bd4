/*
 * Routes a click on one of an AlertController's three buttons to the message stored for that
 * button, then sends message code 1 with the dialog interface to the controller's handler. That
 * second message goes out on every click, whichever button was pressed and whether or not the
 * button had a message of its own.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.ui.AlertController;

/**
 * 对话框按钮的监听类
 */
public class AlertButtonListener implements View.OnClickListener {

    final AlertController controller;

    public AlertButtonListener(AlertController controller) {
        this.controller = controller;
    }

    public void onClick(View view) {
        Message message = null;
        // Message.obtain sends a copy, so the stored template survives and can be sent again on a
        // later click; a button with no stored message sends nothing here.
        if (view == AlertController.getFirstButton(controller) && AlertController.getFirstButtonMessage(controller) != null) {
            message = Message.obtain(AlertController.getFirstButtonMessage(controller));
        } else if (view == AlertController.getSecondButton(controller) && AlertController.getSecondButtonMessage(controller) != null) {
            message = Message.obtain(AlertController.getSecondButtonMessage(controller));
        } else if (view == AlertController.getThirdButton(controller) && AlertController.getThirdButtonMessage(controller) != null) {
            message = Message.obtain(AlertController.getThirdButtonMessage(controller));
        }
        if (message != null) {
            message.sendToTarget();
        }
        AlertController.getHandler(controller).obtainMessage(1, AlertController.getDialogInterface(controller)).sendToTarget();
    }
}
