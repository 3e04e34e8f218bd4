/*
 * Reads and writes int and string values in the shared preference file. Writes use commit, which
 * saves synchronously and returns whether it succeeded.
 */
package unnamed;

import android.content.Context;

/**
 * All keys live in one preference file, "ddmusic", opened with MODE_PRIVATE.
 */
public class PrefsHelper
{
    public static int getIntPref(Context context, String key)
    {
        // A missing int key reads as 1, not 0.
        return context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE).getInt(key, 1);
    }

    public static boolean putIntPref(Context context, String key, int value)
    {
        return context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static boolean putStringPref(Context context, String key, String value)
    {
        return context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStringPref(Context context, String key)
    {
        // A missing string key reads as "", so callers test with isEmpty rather than for null.
        return context.getSharedPreferences("ddmusic", Context.MODE_PRIVATE).getString(key, "");
    }
}
