package unnamed;

/**
 * An online song: one item of a server song list (JsonUtils.parseSongList) or one music_info row
 * (StoreDatabase.readMusicInfo). The full_compress url is the stream, the full_highly url the
 * download and its path the downloaded file.
 */
public class OnlineMusicInfo extends BaseSerializable {

	public int musicId;// muisc_id, JSON "id"
	public int totalCount;// JSON "total_count" of the whole list
	public String name;
	public String singer;
	public int validate;// 1: downloading needs a logged-in account
	public String price;
	public String compressPlaytime;
	public String compressSize;
	public String compressUrl;
	public String compressPath;
	public String commonPlaytime;
	public String commonSize;
	public String commonUrl;
	public String commonPath;
	public String highlyPlaytime;
	public String highlySize;
	public String highlyUrl;
	public String highlyPath;
	public String status;// MusicStatus label or null
	public String collectId;// server collect id, null when not collected
	public String collectCancel;// "1" when the collect is cancelled
}
