/*
 * Serializable record holding a collect's id, music id, flag and cancel values.
 */
package unnamed;

import java.io.Serializable;

public class MusicCollect implements Serializable {
	public int id;
	public int musicId;
	public int flag;
	public int cancel;
}
