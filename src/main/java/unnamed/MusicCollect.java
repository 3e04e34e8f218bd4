package unnamed;

import java.io.Serializable;

public class MusicCollect implements Serializable {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
