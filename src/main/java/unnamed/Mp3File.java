package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An mp3 file whose tags are read with Id3TagReader: the ID3v2 tag at the start, then the ID3v1
 * tag in the last 128 bytes for what v2 left unset. An unreadable file gives a reader with no tags.
 */
public class Mp3File {
	private final File file;

	public Mp3File(File file) {
		this.file = file;
	}

	public Id3TagReader getTag() {
		Id3TagReader reader = new Id3TagReader();
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			byte[] header = new byte[10];
			if (in.read(header) == 10) {
				int tagSize = reader.parseHeader(header, 0);
				if (tagSize > 10 && tagSize <= in.length()) {
					byte[] tag = new byte[tagSize];
					in.seek(0);
					in.readFully(tag);
					reader.parseFrames(tag, 10);
				}
			}
			if (in.length() >= 128) {
				byte[] v1 = new byte[128];
				in.seek(in.length() - 128);
				in.readFully(v1);
				if (reader.hasId3v1Tag(v1)) {
					reader.parseId3v1(v1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}
}
