package unnamed;

class DownloadThread extends Thread
{
	final DownloadManager manager;
	final SongInfo task;

	DownloadThread (final DownloadManager manager, final SongInfo task)
	{
		super ();
		this.manager = manager;
		this.task = task;
	}

	public void run ()
	{
		// The cleanup below runs only if performDownload returns; an exception skips both steps.
		DownloadManager.performDownload (this.manager, this.task);
		this.manager.idle = true;
		DownloadManager.pending.remove (Integer.valueOf (this.task.songId));
	}
}
