/*
 * Background loop that polls the activity's play service for duration, position and buffer percent
 * while the player panel is visible, stores them in package fields and sends empty message 0 to
 * the activity's UI handler. While the handler or panel is missing or the panel is hidden it
 * sleeps 250 ms and retries. It ends when the service is null, when running is cleared, or on any
 * exception.
 */
package unnamed;

import android.os.RemoteException;
import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;

/**
 * Media progress thread.
 * 
 */

public class MediaProgressThread extends Thread
{
    public volatile boolean running;
    int duration = 0;
    int position = 0;
    /**
     * Set to 100 whenever the service isn't buffering.
     */
    int bufferProgress = 100;  // 0~100

    public MediaProgressThread(MusicPlayerActivity activity) {
        running = false;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Logger.debug("MusicPlayer", "Media Process Thread");

        long startTime;
        startTime = System.currentTimeMillis();
        running = true;

        while (running) {
            try {
                if (MusicPlayerActivity.getPlayService(activity) == null) break;

                if (MusicPlayerActivity.getUiHandler(activity) == null ||
                        MusicPlayerActivity.getPlayPanel(activity) == null ||
                        MusicPlayerActivity.getPlayPanel(activity).getVisibility() != View.VISIBLE) {
                    Thread.sleep(250);
                    continue;
                }

                duration = MusicPlayerActivity.getPlayService(activity).getDuration();
                position = MusicPlayerActivity.getPlayService(activity).getPosition();

                // Clamped so the reported position never exceeds duration.
                if (position > duration) {
                    position = duration;
                }

                if (MusicPlayerActivity.getPlayService(activity).isBuffering()) {
                    bufferProgress = MusicPlayerActivity.getPlayService(activity).getBufferPercent();
                } else {
                    bufferProgress = 100;
                }

                MusicPlayerActivity.getUiHandler(activity).sendEmptyMessage(0);

                // Sleeps the time elapsed since start, capped at 250 ms, so polling is faster in
                // the first quarter second, e.g. 40 ms after start it sleeps 40 ms.
                Thread.sleep(Math.min(250, System.currentTimeMillis() - startTime));

            } catch (InterruptedException e) {
                e.printStackTrace();
                running = false;
            } catch (RemoteException e) {
                e.printStackTrace();
                running = false;
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
            }
        }
    }

    final MusicPlayerActivity activity;
}
