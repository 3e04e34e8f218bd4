/*
 * Dialog click handler that renames a playlist. An empty name is rejected with a toast. Otherwise
 * the new title is written through MusicListDao, a toast confirms it and message 10003 goes to the
 * activity's UI handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

class RenamePlaylistListener implements DialogInterface.OnClickListener {
    final MusicPlayerHandler dialogHost;
    final EditText nameInput;
    final PlaylistInfo item;

    RenamePlaylistListener(MusicPlayerHandler dialog, EditText input, PlaylistInfo musicInfo) {
        this.dialogHost = dialog;
        this.nameInput = input;
        this.item = musicInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String listName = this.nameInput.getText().toString();
        if (TextUtils.isEmpty(listName)) {
            Toast.makeText(this.dialogHost.activity.getBaseContext(), R.string.msg_error_listname, Toast.LENGTH_SHORT).show();
            return;
        }
        // Locking the shared db helper keeps this open-update-close sequence from overlapping
        // other code that locks it. The title is set on the item before the update, so it is both
        // stored and reflected in memory.
        synchronized (MusicPlayerActivity.getDbHelper(this.dialogHost.activity)) {
            SQLiteDatabase sqlDb = MusicPlayerActivity.getDbHelper(this.dialogHost.activity).getWritableDb();
            this.item.title = listName;
            MusicListDao.update(sqlDb, this.item);
            MusicPlayerActivity.getDbHelper(this.dialogHost.activity).close();
        }
        Toast.makeText(this.dialogHost.activity.getBaseContext(), R.string.msg_success_listrename, Toast.LENGTH_SHORT).show();
        MusicPlayerActivity.getUiHandler(this.dialogHost.activity).sendEmptyMessage(10003);
    }
}
