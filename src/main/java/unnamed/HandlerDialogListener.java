/*
 * Posts message 2005 to its handler when one is set, with the clicked which value in arg1; it does
 * not call dismiss on the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

final class HandlerDialogListener implements 
		DialogInterface.OnClickListener {
	
	HandlerDialogListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(2005, which, 0));
		}
	}
	
	final Handler handler;
}
