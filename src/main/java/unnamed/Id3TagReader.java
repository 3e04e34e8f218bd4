package unnamed;

import java.io.UnsupportedEncodingException;

public final class Id3TagReader
{
	private static String[] ENCODINGS = new String[] { "GBK", "UTF-16", "UTF-16BE", "UTF-8" };

	private String title;
	private String artist;
	private String album;
	
	//year as defined in the tag
	private String year;

	//id3v2 version, 4, 3 or 2
	private int    version;

	//1 while an extended header is flagged, then its size once parsed
	private int     extendedHeaderSize;

	private boolean hasFooter;

	private int readBigEndian(byte[] data, int off, int n) {
		int result = (data[off] & 0xFF);
		for (int i = 1;  i < n;  i++) result = (result << 8) | (data[off+i] & 0xFF);
		return result;
	}

	//return the offset increment to the next frame
	//frame id: three bytes for id3v2.2, 4 in any other case
	//frame header: six bytes for id3v2.2, 10 in any other case
	private int parseFrame(byte[] data, int off, int size) {
		int idLength = 4;
		int frameIncr = 10;

		if (version == 2) {
			idLength = 3;
			frameIncr = 6;
		}

		//check if the frame id is out of the frame
		if (off + idLength < size) {
			int start = off;
			String frameId = new String(data, off, idLength);
			off += idLength;
			
			//id3v2.4 frame sizes are synchsafe
			int frameSize = version == 4 ? readSynchsafeInt(data, off) : readBigEndian(data, off, idLength);
			off += idLength;

			//a frame that does not fit in the tag ends the frame list
			if (frameSize < 0 || frameSize > size - off) return size - start;
			
			if (version > 2) off += 2; //skip frame flags
			
			int encoding = data[off++];

			int infoLength = frameSize-1;

			if (infoLength > 0 && off+infoLength <= size && encoding >= 0 && encoding < ENCODINGS.length) {
				try {
					switch (frameId) {
					case "TALB":
					case "TAL":
						if (album == null) album = new String(data, off, infoLength, ENCODINGS[encoding]).trim();
						break;
					case "TPE1":
					case "TP1":
						if (artist == null) artist = new String(data, off, infoLength, ENCODINGS[encoding]).trim();
						break;
					case "TIT2":
					case "TT2":
						if (title == null) title = new String(data, off, infoLength, ENCODINGS[encoding]).trim();
						break;
					case "TYER":
					case "TYE":
						if (year == null) year = new String(data, off, infoLength, ENCODINGS[encoding]).trim();
						break;
					}

				} catch (UnsupportedEncodingException e) {  }
			}
			frameIncr += frameSize;
		} else {
			frameIncr = idLength;
		}
		
		return frameIncr;
	}

	public static int readSynchsafeInt(byte[] data, int off) {
		return ((data[off+0] & 0x7F) << 21) | ((data[off+1] & 0x7F) << 14) |
		       ((data[off+2] & 0x7F) << 7) | (data[off+3] & 0x7F);
	}

	public int parseHeader(byte[] data, int off) {
		if (data.length-off < 10) return 0;

		if (data[off] != 'I' || data[off+1] != 'D' || data[off+2] != '3') return 0;
		version = data[off+3] & 0xFF;
		
		//check for the extended header
		if (version > 2) {
			if ((data[off+5] & 0x40) != 0)
				extendedHeaderSize = 1;
		}
		
		hasFooter = (data[off+5] & 0x10) != 0;
		
		return 10 + readSynchsafeInt(data, off+6);
	}
	
	public boolean hasId3v1Tag(byte[] data) {
		return data[0] == 'T' && data[1] == 'A' && data[2] == 'G';
	}

	public void parseId3v1(byte[] data) {
		if (data.length < 128) return;
		
		byte[] infos = new byte[125];
		System.arraycopy(data, 3, infos, 0, 125);

		int i = 0;
		while (i < 30 && infos[i] != 0) i++;

		if (title == null) {
			try {
				title = new String(infos, 0, i, "gbk").trim();
			} catch (UnsupportedEncodingException e) {
				title = new String(infos, 0, i).trim();
			}
		}
		if (title.length() == 0) title = null;

		i = 30;
		while (i < 60 && infos[i] != 0) i++;
		
		if (artist == null) {
			try {
				artist = new String(infos, 30, i-30, "gbk").trim();
			} catch (UnsupportedEncodingException e) {
				artist = new String(infos, 30, i-30).trim();
			}
		}
		if (artist.length() == 0) artist = null;

		i = 60;
		while (i < 90 && infos[i] != 0) i++;

		if (album == null) {
			try {
				album = new String(infos, 60, i-60, "gbk").trim();
			} catch (UnsupportedEncodingException e) {
				album = new String(infos, 60, i-60).trim();
			}
		}
		if (album.length() == 0) album = null;
		
		i = 90;
		while (i < 94 && infos[i] != 0) i++;

		if (year == null) 
			year = new String(infos, 90, i-90).trim();
		if (year.length() == 0) year = null;
	}

	public void parseFrames(byte[] data, int off) {
		int size = data.length;
		
		if (extendedHeaderSize == 1) {
			if (off < 0 || off > data.length - 4) return;
			extendedHeaderSize = readSynchsafeInt(data, off);
			off += extendedHeaderSize;
		}
		
		size -= 10; //remove the id3header
		if (hasFooter) size -= 10; //remove the id3 footer
		
		int frameIncr = 0;
		
		while (true) {
			if (off < 0 || off >= size) break;
			
			frameIncr = parseFrame(data, off, size);
			off += frameIncr;
		}
	}
	
	public String getTitle() { return title; }
	public String getArtist() { return artist; }
	public String getAlbum() { return album; }
}
