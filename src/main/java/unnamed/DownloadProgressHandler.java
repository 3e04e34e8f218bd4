/*
 * Handles update-download messages on the handler's thread. What 20000 sets the update dialog's
 * progress, 20001 closes the dialog, records status and package path in preferences and installs
 * the package, 20003 closes the dialog and clears the status, and any other code shows a failure
 * toast if the dialog is showing and clears the status.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telvefen.ddmusic.BaseActivity;
import com.telvefen.ddmusic.R;

public class DownloadProgressHandler extends Handler {
    final BaseActivity activity;
    
    public DownloadProgressHandler(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20000:
                if (BaseActivity.getUpdateDialog(activity).isShowing()) {

                    // Values pass through float so the ratio isn't integer-divided; arg2 3 over
                    // arg1 4 gives 75.
                    float fp = msg.arg2;
                    float ft = msg.arg1;
                    int ip = (int) ((fp / ft) * 100);

                    BaseActivity.getUpdateDialog(activity).setProgress(ip);

                }
                break;
    
            case 20001:
                if (BaseActivity.getUpdateDialog(activity).isShowing()) {
                    BaseActivity.getUpdateDialog(activity).dismiss();
                }
            
                // msg.obj must be the package file path as a String, or the cast throws.
                String downloadedPackageFile = (String) msg.obj;

                PrefsHelper.putStringPref(activity, "updateStatus", "downloaded");
                PrefsHelper.putStringPref(activity, "updatePath", downloadedPackageFile);

                UpdateUtils.installPackage(activity, downloadedPackageFile);
                break;
    
            case 20003:
                if (BaseActivity.getUpdateDialog(activity).isShowing()) {
                    BaseActivity.getUpdateDialog(activity).dismiss();
                }
                PrefsHelper.putStringPref(activity, "updateStatus", "");
                break;
    
            default:
                if (BaseActivity.getUpdateDialog(activity).isShowing()) {
                    Toast.makeText(activity, R.string.msg_download_failed, Toast.LENGTH_LONG).show();
                    BaseActivity.getUpdateDialog(activity).dismiss();
                }
                PrefsHelper.putStringPref(activity, "updateStatus", "");
                break;
        }
    }
}
