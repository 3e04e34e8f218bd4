package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.telvefen.ddmusic.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The lyric loader of one song. The lyric is a .lrc file saved under
 * telvefen/lyric on the SD card (the app's files dir without one), named after the song. A song
 * without a saved lyric is looked up on the server by name and singer: lyric_search_req answers
 * the url of its .lrc file, which is fetched and saved. The lines are read in time order and sent
 * to the handler as 6 (found) or 7 (not found), arg1 = song id.
 */
public class LyricLoader
{
	// ids of the songs whose lyric is being loaded
	static final Set<Integer> pending = Collections.synchronizedSet (new HashSet<Integer> ());

	// a time tag, [mm:ss] or [mm:ss.xx]
	static final Pattern TIME_TAG = Pattern.compile ("\\[(\\d+):(\\d+(\\.\\d+)?)\\]");

	public SongInfo song;
	final Context context;
	final Handler handler;
	// false while a LyricLoadThread loads this lyric
	boolean idle = true;
	// what the server is asked for (no name: only the saved file is read); search skips the saved file
	String name;
	String singer;
	boolean search;
	List<LyricLine> lines = new ArrayList<LyricLine> ();
	// scroll y that brings each line to the middle of the lyric area; empty until layout
	int[] positions = new int[0];

	/**
	 * With load, the song's lyric loads at once: the saved one, else the server's when the
	 * lyric_autodownload setting is on.
	 */
	public LyricLoader (SongInfo song, Context context, Handler handler, boolean load)
	{
		this.song = song;
		this.context = context;
		this.handler = handler;
		if (load)
		{
			load (song, SettingsActivity.isLyricAutoDownload (context) ? song.title : null,
					"<unknown>".equals (song.artist) ? "" : song.artist);
		}
	}

	public boolean isRunning ()
	{
		return !idle;
	}

	/**
	 * Searches the server for the lyric of name by singer (singer may be empty) and, when found,
	 * saves it as the song's lyric.
	 */
	public void download (SongInfo song, String name, String singer)
	{
		search = true;
		load (song, name, singer);
	}

	// One load per song at a time.
	void load (SongInfo song, String name, String singer)
	{
		if (pending.add (Integer.valueOf (song.songId)))
		{
			this.song = song;
			this.name = name;
			this.singer = singer;
			idle = false;
			new LyricLoadThread (this, song).start ();
		}
	}

	public static void performDownload (LyricLoader manager, SongInfo song)
	{
		File file = lyricFile (manager.context, song);
		List<LyricLine> lines = null;
		if (!manager.search && file.exists ())
		{
			lines = readLines (manager, file);
		}
		if (lines == null && manager.name != null)
		{
			String url = JsonUtils.parseUrl (NetworkUtils.sendAndReceive (
					DdstoreRequests.lyricSearchRequest (manager.name, manager.singer)), manager.context);
			if (url != null && fetch (url, file))
			{
				lines = readLines (manager, file);
			}
		}
		if (lines == null || lines.isEmpty ())
		{
			manager.handler.obtainMessage (7, song.songId, 0).sendToTarget ();
		}
		else
		{
			manager.lines = lines;
			manager.positions = new int[0];
			manager.handler.obtainMessage (6, song.songId, 0).sendToTarget ();
		}
	}

	static File lyricFile (Context context, SongInfo song)
	{
		File dir;
		if (Environment.MEDIA_MOUNTED.equals (Environment.getExternalStorageState ()))
		{
			dir = new File (Environment.getExternalStorageDirectory (), "telvefen/lyric");
		}
		else
		{
			dir = new File (context.getFilesDir (), "lyric");
		}
		return new File (dir, song.toString ().replace ('/', '_') + ".lrc");
	}

	static boolean fetch (String url, File file)
	{
		try
		{
			return NetworkUtils.saveResponseToFile (file,
					new DefaultHttpClient ().execute (new HttpGet (DeviceInfo.urlEncode (url))));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return false;
		}
	}

	/**
	 * One entry per time tag ("[00:10.00][01:20.00]text" gives two), in time order. Each line
	 * lasts until the next one starts (its endTime), the last one to the end. Lines without a time
	 * tag ([ti:..], [ar:..]) are skipped. Null if the file cannot be read.
	 */
	static List<LyricLine> readLines (LyricLoader manager, File file)
	{
		ArrayList<LyricLine> lines = new ArrayList<LyricLine> ();
		try
		{
			BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream (file), "utf-8"));
			try
			{
				String line;
				while ((line = reader.readLine ()) != null)
				{
					Matcher matcher = TIME_TAG.matcher (line);
					ArrayList<Long> times = new ArrayList<Long> ();
					int end = 0;
					while (matcher.find () && matcher.start () == end)
					{
						times.add (Long.parseLong (matcher.group (1)) * 60000
								+ Math.round (Double.parseDouble (matcher.group (2)) * 1000));
						end = matcher.end ();
					}
					for (Long time : times)
					{
						lines.add (new LyricLine (line.substring (end).trim (), time));
					}
				}
			}
			finally
			{
				reader.close ();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return null;
		}
		Collections.sort (lines, new ListItemComparator (manager));
		for (int i = 0; i < lines.size (); i++)
		{
			lines.get (i).endTime = i + 1 < lines.size () ? lines.get (i + 1).time : Long.MAX_VALUE;
		}
		return lines;
	}

	public List<LyricLine> getLines ()
	{
		return lines;
	}

	// number of lines laid out; 0 asks the handler for a layout
	public int getCount ()
	{
		return positions.length;
	}

	/**
	 * LyricView (viewHeight high) draws line i from y = 20 + i * lineHeight; the line's middle comes
	 * to the middle of the lyric area at scroll y = 20 + i * lineHeight + lineHeight / 2 - halfScroll,
	 * kept between 0 and the bottom of the view. While the view is not yet as high as its lines,
	 * nothing is laid out and the next progress message tries again.
	 */
	public void layout (int viewHeight, int lineHeight, int halfScroll)
	{
		if (viewHeight < lines.size () * lineHeight)
		{
			return;
		}
		int[] ys = new int[lines.size ()];
		for (int i = 0; i < ys.length; i++)
		{
			ys[i] = Math.max (0, Math.min (20 + i * lineHeight + (lineHeight >> 1) - halfScroll,
					viewHeight - (halfScroll << 1)));
		}
		positions = ys;
	}

	/**
	 * The scroll y of the line that is current at time (ms), or -1 when no line is current or
	 * none is laid out. A line is current while time lies strictly between its time and its
	 * endTime, the rule LyricView highlights by.
	 */
	public int getPosition (int time)
	{
		for (int i = 0; i < positions.length && i < lines.size (); i++)
		{
			LyricLine item = lines.get (i);
			if (item.endTime > time && item.time < time)
			{
				return positions[i];
			}
		}
		return -1;
	}
}
