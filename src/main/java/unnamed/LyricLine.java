package unnamed;

import java.io.Serializable;

public class LyricLine implements Serializable
{
	public String text;
	/**
	 * time orders entries in ListItemComparator. The two-argument constructor leaves endTime at 0.
	 */
	public long time;
	public long endTime;
	public int baselineY;

	public LyricLine (String text, long time)
	{
		this (text, time, 0);
	}

	public LyricLine (String text, long time, long endTime)
	{
		this.text = text;
		this.time = time;
		this.endTime = endTime;
	}
}
