/*
 * Keeps the dialog's texts and button messages in fields until installContent turns them into
 * views, once, when the dialog is created. Before that, setTitle and setMessage only store their
 * value; afterwards they also update the views. setView and setButton take effect only if called
 * before installContent, since the custom frame and the buttons are built nowhere else. Every
 * built button shares one AlertButtonListener made with this controller, and ButtonHandler runs
 * the listener messages on the main thread.
 */
package com.telvefen.ddmusic.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.AlertButtonListener;

/**
 * Content of a CustomDialog: a title, a scrolling message, an optional custom view and up to
 * three buttons (positive, neutral, negative), built in code when the dialog is first created.
 * The views carry the platform ids AlertDialog uses: android.R.id.title, message, custom and
 * button1 (positive), button2 (negative), button3 (neutral).
 * A button click posts the button's message, then message 1, which dismisses the dialog through
 * Dialog.dismiss (see AlertButtonListener).
 */
public class AlertController {

	/**
	 * Positive, while the platform button constants are negative (-1, -2, -3), so the two never
	 * clash in ButtonHandler.
	 */
	private static final int MSG_DISMISS_DIALOG = 1;

	private final Context context;
	private final DialogInterface dialogInterface;
	private final Window window;
	private final Handler handler;

	private CharSequence title;
	private CharSequence message;
	private View view;

	private TextView titleView;
	private TextView messageView;
	private ScrollView scrollView;

	private Button firstButton;
	private CharSequence firstButtonText;
	private Message firstButtonMessage;
	private Button secondButton;
	private CharSequence secondButtonText;
	private Message secondButtonMessage;
	private Button thirdButton;
	private CharSequence thirdButtonText;
	private Message thirdButtonMessage;

	public AlertController(Context context, DialogInterface dialogInterface, Window window) {
		this.context = context;
		this.dialogInterface = dialogInterface;
		this.window = window;
		// Bound to the main looper, so button listeners run on the UI thread whichever thread
		// sends the message.
		this.handler = new ButtonHandler(dialogInterface);
	}

	/**
	 * which is DialogInterface.BUTTON_POSITIVE (first), BUTTON_NEGATIVE (second) or
	 * BUTTON_NEUTRAL (third). With no message given, the listener is called on click; with
	 * neither, the button only dismisses.
	 */
	public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
		// A message passed in wins over the listener. obtainMessage sets what to which and obj to
		// the listener, as ButtonHandler expects, and targets this controller's handler.
		if (msg == null && listener != null) {
			msg = handler.obtainMessage(which, listener);
		}
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			firstButtonText = text;
			firstButtonMessage = msg;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			secondButtonText = text;
			secondButtonMessage = msg;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			thirdButtonText = text;
			thirdButtonMessage = msg;
			break;
		default:
			// Any other value is rejected, including 1, the dismiss code.
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * Takes effect when the dialog is first shown.
	 */
	public void setView(View view) {
		this.view = view;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			// Only null hides the title; an empty string leaves an empty but visible title row.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		}
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
			// The scroll view is hidden rather than the text view, so the whole message area
			// collapses.
			scrollView.setVisibility(message == null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Called from the dialog's onCreate, before the window has content.
	 */
	public void installContent() {
		// Must come before any content is set on the window, since the platform rejects feature
		// requests afterwards.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// 12 dp, for example 24 px at density 2.0 (12 × 2 + 0.5 = 24.5, truncated to 24).
		int pad = dip(12);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setMinimumWidth(dip(280));

		titleView = new TextView(context);
		titleView.setId(android.R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setPadding(pad, pad, pad, pad);
		root.addView(titleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Now that titleView exists, this applies the text stored earlier along with its
		// visibility.
		setTitle(title);

		scrollView = new ScrollView(context);
		messageView = new TextView(context);
		messageView.setId(android.R.id.message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setPadding(pad, pad, pad, pad);
		scrollView.addView(messageView);
		// Height 0 with weight 1 gives the message area the height left over by the other rows,
		// and a longer text scrolls inside it.
		root.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setMessage(message);

		if (view != null) {
			// A view can have only one parent, and addView throws if it still has one, as when the
			// same view is reused by a second dialog.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			FrameLayout custom = new FrameLayout(context);
			custom.setId(android.R.id.custom);
			custom.addView(view);
			root.addView(custom, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);
		View.OnClickListener buttonListener = new AlertButtonListener(this);
		// Buttons are laid out positive, neutral, negative from left to right; a null text builds
		// no button and leaves its field null.
		firstButton = addButton(buttonBar, android.R.id.button1, firstButtonText, buttonListener);
		thirdButton = addButton(buttonBar, android.R.id.button3, thirdButtonText, buttonListener);
		secondButton = addButton(buttonBar, android.R.id.button2, secondButtonText, buttonListener);
		// The bar is added only when at least one button was built.
		if (buttonBar.getChildCount() > 0) {
			root.addView(buttonBar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		window.setContentView(root);
	}

	private Button addButton(LinearLayout bar, int id, CharSequence text, View.OnClickListener listener) {
		if (text == null) {
			return null;
		}
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	private int dip(int value) {
		// Converts dp to pixels, rounding to the nearest pixel: 280 dp at density 1.5 gives 280 ×
		// 1.5 + 0.5 = 420.5, cast to 420.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Forwards keys to the scroll view so direction keys scroll a long message; before
	 * installContent it returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	/**
	 * Getters for the built buttons and their messages; a button whose text was null is null here.
	 */
	public static View getFirstButton(AlertController c) {
		return c.firstButton;
	}

	public static Message getFirstButtonMessage(AlertController c) {
		return c.firstButtonMessage;
	}

	public static View getSecondButton(AlertController c) {
		return c.secondButton;
	}

	public static Message getSecondButtonMessage(AlertController c) {
		return c.secondButtonMessage;
	}

	public static View getThirdButton(AlertController c) {
		return c.thirdButton;
	}

	public static Message getThirdButtonMessage(AlertController c) {
		return c.thirdButtonMessage;
	}

	public static Handler getHandler(AlertController c) {
		return c.handler;
	}

	public static DialogInterface getDialogInterface(AlertController c) {
		return c.dialogInterface;
	}

	/**
	 * Runs a button's listener (what = which button, obj = listener), or dismisses (what 1,
	 * obj = the dialog).
	 */
	private static final class ButtonHandler extends Handler {
		private final DialogInterface dialog;

		ButtonHandler(DialogInterface dialog) {
			super(Looper.getMainLooper());
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
				break;
			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}
}
