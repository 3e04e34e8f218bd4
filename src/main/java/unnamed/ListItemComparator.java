package unnamed;

import java.util.Comparator;

//用户自定义comparator
class ListItemComparator implements Comparator
{
	final LyricLoader manager;

	ListItemComparator (final LyricLoader manager)
	{
		this.manager = manager;
	}

	public int compareItems (LyricLine item0, LyricLine item1)
	{
		// Orders entries by ascending time. A null entry, or one that is not a LyricLine, throws.
		return Long.compare (item0.time, item1.time);
	}

	public int compare (Object obj0, Object obj1)
	{
		return this.compareItems ((LyricLine) obj0, (LyricLine) obj1);
	}
}
