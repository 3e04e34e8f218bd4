package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvefen.ddmusic.MusicSearchListViewActivity;

public class MusicSearchServiceConnection implements ServiceConnection {
	
	final MusicSearchListViewActivity activity;
	
	public MusicSearchServiceConnection(MusicSearchListViewActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.verbose("abd", "onServiceConnected()");
		MusicSearchListViewActivity.setPlayService(activity, PlayServiceStub.asInterface(service));
		MusicSearchListViewActivity.onPlayServiceConnected(activity);
	}
    
    public void onServiceDisconnected(ComponentName name) {
    }

}
