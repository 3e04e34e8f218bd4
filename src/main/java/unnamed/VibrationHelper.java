/*
 * Gives a short vibration on touch when touch_vibrator in SettingsActivity's preferences is true
 * or unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.telvefen.ddmusic.SettingsActivity;

public class VibrationHelper
{
    public static void vibrateTouch(Context context)
    {
        SharedPreferences preferences = SettingsActivity.loadPreferences(context);
        if (preferences.getBoolean("touch_vibrator", true))
        {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 200 ms, then vibrates for 50 ms; a repeat of -1 plays it once.
            vibrator.vibrate(new long[]{200, 50}, -1);
        }
    }
}
