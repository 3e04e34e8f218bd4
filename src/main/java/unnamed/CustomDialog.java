/*
 * Dialog whose layout, buttons and key handling are handed to an AlertController built over this
 * dialog and its window. Buttons, the custom view and the title go to the controller, and onCreate
 * has it lay them out through installContent. Key presses reach the controller first and fall back
 * to the standard Dialog handling only when it does not take them.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.ui.AlertController;

public class CustomDialog extends Dialog implements DialogInterface {
    AlertController alert;

    protected CustomDialog(Context context) {
        this(context, R.style.mydialog);
    }

    protected CustomDialog(Context context, int theme) {
        super(context, theme);
        // The controller is built after the super constructor, so getWindow returns this dialog's
        // window.
        this.alert = new AlertController(context, this, getWindow());
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener onCancelListener) {
        super(context, R.style.mydialog);
        setCancelable(cancelable);
        setOnCancelListener(onCancelListener);
        this.alert = new AlertController(context, this, getWindow());
    }

    public void setButton(int button, CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        // The trailing null is the button's Message argument, so the listener is passed alone.
        this.alert.setButton(button, text, listener, null);
    }

    public void setCustomView(View view) {
        this.alert.setView(view);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.alert.installContent();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.alert.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.alert.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title is set on the Dialog base and also passed to the controller.
        this.alert.setTitle(title);
    }
}
