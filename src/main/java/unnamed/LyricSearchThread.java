/*
 * Runs a lyric search the user typed, off the dialog's thread: it makes sure the activity holds a
 * LyricLoader for the song, then calls download, which looks the name and singer up on the server
 * even when a saved lyric exists.
 */
package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

class LyricSearchThread extends Thread {

    LyricSearchThread(LyricSearchListener holder, String name, String singer) {
        this.holder = holder;
        this.name = name;
        this.singer = singer;
    }

    final LyricSearchListener holder;
    final String name;
    final String singer;

    /**
     * On first use a lyric task is created; the search runs unless the task is still loading.
     */
    @Override
    public void run() {
        if (MusicPlayerActivity.getLyricTask(holder.activity) == null) {
            // load is false, so creating the loader starts nothing; only download below starts a
            // LyricLoadThread.
            MusicPlayerActivity.setLyricTask(holder.activity, new LyricLoader(
                    holder.song, holder.activity,
                    MusicPlayerActivity.getUiHandler(holder.activity), false));

        }
        // A search made while a load is running is dropped, not queued.
        if (!MusicPlayerActivity.getLyricTask(holder.activity).isRunning()) {
            MusicPlayerActivity.getLyricTask(holder.activity).download(
                    holder.song, name, singer);
        }
    }
}
