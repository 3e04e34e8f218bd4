/*
 * Handles the confirm button of a dialog that asks for a playlist name. An empty name only shows
 * an error toast. Otherwise the listener inserts a new playlist row through a writable database,
 * closes it, shows a success toast with the name and sends message 10003 to the activity's UI
 * handler. The menu listener supplies the activity that gives the context, the strings and the
 * handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.telvefen.ddmusic.BaseActivity;
import com.telvefen.ddmusic.R;

class CreatePlaylistListener implements DialogInterface.OnClickListener
{
	final PopupMenuClickListener menuListener;
	final EditText nameEdit;

	CreatePlaylistListener (final PopupMenuClickListener menuListener, final EditText nameEdit)
	{
		this.menuListener = menuListener;
		this.nameEdit = nameEdit;
	}

	public void onClick (DialogInterface dialog, int which)
	{
		String name = this.nameEdit.getText ().toString ();
		if (TextUtils.isEmpty (name))
		{
			Toast.makeText (this.menuListener.activity.getBaseContext (), R.string.msg_error_listname, Toast.LENGTH_SHORT).show ();
		}
		else
		{
			StoreDatabase db = new StoreDatabase (this.menuListener.activity.getBaseContext ());
			SQLiteDatabase writable = db.getWritableDb ();
			MusicListDao.insert (writable, new PlaylistInfo (0, name, 0));
			writable.close ();
			Toast.makeText (this.menuListener.activity.getBaseContext (), this.menuListener.activity.getString (R.string.msg_success_listname, name), Toast.LENGTH_SHORT).show ();
			// Sent only on the success path, after the database handle is closed; an empty name
			// posts nothing.
			BaseActivity.getUiHandler (this.menuListener.activity).sendEmptyMessage (10003);
		}
	}
}
