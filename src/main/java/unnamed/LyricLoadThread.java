/*
 * Loads one song's lyric on its own thread, then marks its loader idle and releases the song id.
 */
package unnamed;

class LyricLoadThread extends Thread
{
	final LyricLoader manager;
	final SongInfo task;

	LyricLoadThread (final LyricLoader manager, final SongInfo task)
	{
		super ();
		this.manager = manager;
		this.task = task;
	}

	public void run ()
	{
		LyricLoader.performDownload (this.manager, this.task);
		this.manager.idle = true;
		// Without this removal, load would ignore every later request for this song's lyric.
		LyricLoader.pending.remove (Integer.valueOf (this.task.songId));
	}
}
