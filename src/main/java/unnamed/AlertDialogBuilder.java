/*
 * Collects the dialog's heading, text, two buttons and a custom view, then builds the CustomDialog
 * only in create, applying just the parts that were set. show is create followed by showing the
 * result. Each setter returns the builder so calls can be chained.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds a CustomDialog. Every caller passes the short heading to setMessage and the text to
 * setTitle (e.g. setMessage(R.string.nethint).setTitle(R.string.msg_networkerror)), so the
 * "message" is shown as the dialog's title and the "title" as its body.
 */
public class AlertDialogBuilder {

	private final Context context;
	private CharSequence heading;
	private CharSequence text;
	private CharSequence positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private CharSequence negativeText;
	private DialogInterface.OnClickListener negativeListener;
	private View customView;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * The heading, shown in the title bar.
	 */
	public AlertDialogBuilder setMessage(int messageId) {
		// getText keeps any styling stored in the string resource.
		return setMessage(context.getText(messageId));
	}

	public AlertDialogBuilder setMessage(CharSequence message) {
		heading = message;
		return this;
	}

	/**
	 * The text, shown in the body.
	 */
	public AlertDialogBuilder setTitle(int titleId) {
		return setTitle(context.getText(titleId));
	}

	public AlertDialogBuilder setTitle(CharSequence title) {
		text = title;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(context.getText(textId), listener);
	}

	public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(context.getText(textId), listener);
	}

	public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	public AlertDialogBuilder setCustomView(View view) {
		customView = view;
		return this;
	}

	/**
	 * Each call builds a new dialog, so calling create twice gives two separate dialogs.
	 */
	public CustomDialog create() {
		CustomDialog dialog = new CustomDialog(context);
		if (heading != null) {
			dialog.setTitle(heading);
		}
		if (text != null) {
			// The body text goes straight to the dialog's alert controller, while the heading goes
			// through the dialog's own setTitle.
			dialog.alert.setMessage(text);
		}
		if (positiveText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
		}
		if (negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
		}
		if (customView != null) {
			dialog.setCustomView(customView);
		}
		return dialog;
	}

	public CustomDialog show() {
		CustomDialog dialog = create();
		dialog.show();
		return dialog;
	}
}
