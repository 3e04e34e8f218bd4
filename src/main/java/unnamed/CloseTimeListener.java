package unnamed;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.TextView;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

/**
 * Sets the player's close time from a number of minutes typed into the dialog.
 */
class CloseTimeListener implements DialogInterface.OnClickListener {
    final TextView timeInput;
    final MusicPlayerHandler dialogHost;

    CloseTimeListener(MusicPlayerHandler dialog, TextView timeText) {
        this.dialogHost = dialog;
        this.timeInput = timeText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The text must parse as an int, else nothing is set. Widening to long first avoids
            // overflow, e.g. 30 minutes gives 30 * 1000 * 60 = 1,800,000 ms.
            long delay = Integer.parseInt(this.timeInput.getText().toString());
            // minutes to milliseconds
            MusicPlayerActivity.getPlayService(this.dialogHost.activity).scheduleClose((delay * 1000) * 60);
        } catch (NumberFormatException e) {
            // An empty entry sets no close time.
            return;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(this.dialogHost.activity, this.dialogHost.activity.getString(R.string.msg_set_closetime, this.timeInput.getText().toString()), Toast.LENGTH_SHORT).show();
    }
}
