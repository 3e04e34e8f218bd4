/*
 * Dialog button listener that posts message 2006 to its handler, with the clicked which value in
 * arg1, and then dismisses the dialog; with a null handler it does neither.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

final class DismissDialogListener implements 
		DialogInterface.OnClickListener {
	
	DismissDialogListener(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(2006, which, 0));
			
			dialog.dismiss();
		}
	}
	
	final Handler handler;
}
