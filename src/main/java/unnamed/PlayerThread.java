package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

class PlayerThread extends Thread {

    PlayerThread(CreateSongDialogListener holder, String url, String savePath) {
        this.holder = holder;
        this.url = url;
        this.savePath = savePath;
    }

    final CreateSongDialogListener holder;
    final String url;
    final String savePath;

    /**
     * On first use a lyric task is created; the search runs unless the task is still loading.
     */
    @Override
    public void run() {
        if (MusicPlayerActivity.getLyricTask(holder.activity) == null) {
            MusicPlayerActivity.setLyricTask(holder.activity, new LyricLoader(
                    holder.callback, holder.activity,
                    MusicPlayerActivity.getUiHandler(holder.activity), false));

        }
        if (!MusicPlayerActivity.getLyricTask(holder.activity).isRunning()) {
            MusicPlayerActivity.getLyricTask(holder.activity).download(
                    holder.callback, url, savePath);
        }
    }
}
