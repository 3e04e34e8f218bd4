package unnamed;

import android.content.DialogInterface;

/**
 * Dialog click listener that ignores every click (the dialog closes by itself).
 */
public class NoOpClickListener
    implements android.content.DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
