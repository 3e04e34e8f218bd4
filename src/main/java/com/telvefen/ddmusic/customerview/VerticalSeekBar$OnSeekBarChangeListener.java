package com.telvefen.ddmusic.customerview;

/**
 * onProgressChanged fires on every setProgress. The start and stop callbacks fire on touch-down
 * and on up or cancel.
 */
public interface VerticalSeekBar$OnSeekBarChangeListener {

	void onProgressChanged(VerticalSeekBar seekBar,
			int progress, boolean fromUser);

	void onStartTracking(VerticalSeekBar seekBar);

	void onStopTracking(VerticalSeekBar seekBar);
}
