package unnamed;

import android.content.DialogInterface;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class MusicPlayerDialogClickListener implements DialogInterface.OnClickListener {
	
	final MusicPlayerActivity activity;
	
	public MusicPlayerDialogClickListener(MusicPlayerActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int item) {
	}

}
