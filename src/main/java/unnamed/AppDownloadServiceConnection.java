/*
 * Receives the play service binding for AppDownloadActivity: the binder is wrapped as an
 * IPlayService through PlayServiceStub, stored on the activity, and a list redraw is requested.
 * Disconnection does nothing, so the stored service reference stays set after the connection
 * drops.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvefen.ddmusic.AppDownloadActivity;
import com.telvefen.ddmusic.player.IPlayService;

public class AppDownloadServiceConnection implements ServiceConnection {

  final AppDownloadActivity activity;

  public AppDownloadServiceConnection(AppDownloadActivity appDownloadActivity) {
    this.activity = appDownloadActivity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Logger.verbose("abd", "onServiceConnected()");
    IPlayService iService = PlayServiceStub.asInterface(service);
  
    AppDownloadActivity.setPlayService(activity, iService);
    // Once playService is set, message 2 redraws the list with the service's track and playback
    // state.
    AppDownloadActivity.getHandler(activity).sendEmptyMessage(2);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
  }

}
