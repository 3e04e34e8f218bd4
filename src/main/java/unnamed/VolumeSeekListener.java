/*
 * Seek bar listener that maps the vertical bar's progress straight onto the music stream volume
 * and switches the volume button among three icons. Both the start of a drag and every progress
 * change apply the volume; stopping a drag does nothing.
 */
package unnamed;

import android.media.AudioManager;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.customerview.VerticalSeekBar;
import com.telvefen.ddmusic.customerview.VerticalSeekBar.OnSeekBarChangeListener;

public class VolumeSeekListener implements OnSeekBarChangeListener {

    final MusicPlayerActivity activity;

    public VolumeSeekListener(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTracking(VerticalSeekBar bar) {
        // Flags 0 shows no system volume UI. Progress is used as the volume index, so the bar's
        // max should match the stream's max.
        MusicPlayerActivity.getAudioManager(this.activity).setStreamVolume(AudioManager.STREAM_MUSIC, bar.getProgress(), 0);
        // The icon thresholds use half the max. With max 15, 15 >> 1 = 7, so 0 shows
        // music_volume_0, 1 to 6 show music_volume_1 and 7 to 15 show music_volume_2.
        if (bar.getProgress() == 0) {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_0);
        } else if (bar.getProgress() < (bar.getMax() >> 1)) {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_1);
        } else {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_2);
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set by code also changes the stream volume.
        MusicPlayerActivity.getAudioManager(this.activity).setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        if (progress == 0) {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_0);
        } else if (progress < (bar.getMax() >> 1)) {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_1);
        } else {
            MusicPlayerActivity.getBtnVolume(this.activity).setImageResource(R.drawable.music_volume_2);
        }
    }

    @Override
    public void onStopTracking(VerticalSeekBar bar) {
    }
}
