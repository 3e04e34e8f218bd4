/*
 * Handles the positive button of a lyric search dialog on the UI thread. The lyric view and its
 * indicators are reset before the search thread starts, so the loading state is showing while the
 * search runs. The listener passes itself to that thread, which can read the activity and song
 * from these fields.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;

/**
 * Dialog button handler that takes a song name and artist, resets the lyric area to its loading
 * state and starts a LyricSearchThread with both values.
 */
public class LyricSearchListener implements DialogInterface.OnClickListener {
    final MusicPlayerActivity activity;
    final EditText nameInput;
    final EditText artistInput;
    final SongInfo song;

    public LyricSearchListener(MusicPlayerActivity activity, EditText nameInput, EditText artistInput, SongInfo song) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.artistInput = artistInput;
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String songName = this.nameInput.getText().toString();
        String artistName = this.artistInput.getText().toString();
        // Only the song name is required; an empty artist still starts a search.
        if (TextUtils.isEmpty(songName)) {
            Toast.makeText(this.activity.getBaseContext(), R.string.msg_error_songname, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing the lyrics removes the previous song's text. The scroll and not-found views are
        // hidden and the loading view is shown.
        MusicPlayerActivity.getLyricView(this.activity).setLyrics(null);
        MusicPlayerActivity.getLyricScroll(this.activity).setVisibility(View.GONE);
        MusicPlayerActivity.getLrcLoading(this.activity).setVisibility(View.VISIBLE);
        MusicPlayerActivity.getLrcNotFound(this.activity).setVisibility(View.GONE);
        new LyricSearchThread(this, songName, artistName).start();
    }
}
