/*
 * Builds the app's dialogs: message and confirm dialogs through AlertDialogBuilder with an OK
 * button (plus a Close button for confirm), and a LoadingDialog for a message id. It also sets a
 * dialog's private showing flag by reflection, and, as a cancel listener, clears a dialog's
 * dismiss message.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telvefen.ddmusic.R;

import java.lang.reflect.Field;

public class DialogHelper implements android.content.DialogInterface.OnCancelListener
{
	/**
	 * Same dialog as the Context overload, for callers holding an Activity.
	 */
	public static final CustomDialog createMessageDialog(Activity parent, int message, int title) {
		AlertDialogBuilder builder = new AlertDialogBuilder(parent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_okbtn, null);

		return builder.create();
	}

	public static final CustomDialog createMessageDialog(Context parent, int message, int title) {
		AlertDialogBuilder builder = new AlertDialogBuilder(parent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_okbtn, null);

		return builder.create();
	}

	public static final Dialog createDialog(Context parent, int messageId) {
		return new LoadingDialog(parent, messageId);
	}



	/**
	 * Writes the mShowing field declared on the dialog class's direct superclass. Each reflection
	 * failure is printed and ignored, so the call returns normally even when that class has no
	 * such field.
	 */
	public  static void setDialogShowing(Dialog  dialog , boolean showing){
		try
		{
			Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			showingField.setAccessible(true);
			showingField.set(dialog, showing);


		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

	}


	public static final CustomDialog createConfirmDialog(Context parent, int message, int title) {
		AlertDialogBuilder builder = new AlertDialogBuilder(parent);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_okbtn, null);
		builder.setNegativeButton(R.string.dialog_closebtn, null);

		return builder.create();
	}

	@Override
    public void onCancel(DialogInterface dialog) {
        ((Dialog) dialog).setDismissMessage(null);
    }
}
