/*
 * Runnable whose run does nothing; the activity it stores is never read.
 */
package unnamed;

import com.telvefen.ddmusic.MusicPlayerActivity;

public class EmptyRunnable implements Runnable
{
	final MusicPlayerActivity activity;

	public EmptyRunnable(MusicPlayerActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
	}
}
