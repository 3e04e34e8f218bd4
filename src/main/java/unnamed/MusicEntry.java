package unnamed;

import java.io.Serializable;

public class MusicEntry implements Serializable
{
	public String name;
	/**
	 * time orders entries in ListItemComparator. The two-argument constructor leaves offset at 0.
	 */
	public long time;
	public long offset;
	public int flag;

	public MusicEntry (String name, long time)
	{
		this (name, time, 0);
	}

	public MusicEntry (String name, long time, long offset)
	{
		this.name = name;
		this.time = time;
		this.offset = offset;
	}
}
