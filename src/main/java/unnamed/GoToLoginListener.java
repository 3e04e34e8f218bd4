package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvefen.ddmusic.Login;

/**
 * OK of the "need login" dialogs (download, collect, a song row): opens the account centre (Login).
 */
public class GoToLoginListener
    implements android.content.DialogInterface.OnClickListener
{
    final Context context;

    public GoToLoginListener(Context context)
    {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        context.startActivity(new Intent(context, Login.class));
    }
}
