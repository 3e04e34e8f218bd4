/*
 * Handler holding a SettingsActivity; handleMessage has an empty body, so every posted message is
 * dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telvefen.ddmusic.SettingsActivity;

public class SettingsHandler extends Handler
{
    final SettingsActivity activity;

    public SettingsHandler(SettingsActivity settingsactivity)
    {
        super();
        activity = settingsactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
    }
}
