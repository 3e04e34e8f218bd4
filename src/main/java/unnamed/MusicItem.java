package unnamed;

import java.io.Serializable;

public class MusicItem implements Serializable {
	public String id;// id
	public String name;// 歌名
	public String path;// 路径
	public String artist;// 艺术家
	public String album;// 专辑
	public int duration;// 时长
	public int size;// 大小
	public int trackNumber;// 曲目
	public String remark;//备注
	public int bitrate;
	public int index;// 歌曲索引
	
	public MusicItem() {
		this.remark = "";
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
	
	public int getSize() {
		return size;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MusicItem)) {
			return false;
		}
		MusicItem itemObj = (MusicItem) o;
		return this.id.equals(itemObj.id);
	}

	@Override
	public int hashCode() {
	    return this.id.hashCode();
	}
}
