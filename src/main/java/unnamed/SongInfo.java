/*
 * Holds one song's metadata and file location, built from local scan results, market entries,
 * online entries or a Parcel. getFileName derives a bare file name from the path. Identity goes by
 * filePath, since hashCode and isSameSong both use its hash.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.io.File;

public class SongInfo
    implements Parcelable
{

    public SongInfo(int songId, String artist, String album, String title, String filePath, String displayName, 
            long duration, String sizeText, int trackNumber, int onlineType)
    {
        this.songId = songId;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.filePath = filePath;
        this.displayName = displayName;
        this.duration = duration;
        this.sizeText = sizeText;
        this.trackNumber = trackNumber;
        this.onlineType = onlineType;
    }

    public SongInfo(ScannedMusicInfo musicInfo)
    {
        songId = musicInfo.id;
        artist = musicInfo.artist;
        album = musicInfo.album;
        title = musicInfo.title;
        filePath = musicInfo.path;
        displayName = musicInfo.displayName;
        duration = musicInfo.duration;// ms, shown as the play time (PlaylistSongAdapter)
        sizeText = musicInfo.size;// the size text, as fullHighlySize below
        trackNumber = musicInfo.trackNumber;
        // Songs built from ScannedMusicInfo are always treated as local (onlineType 0).
        onlineType = 0;
    }

    public SongInfo(MarketMusicInfo musicInfo)
    {
        // filePath starts as the compressed URL and switches to fullHighlyPath only when that file
        // exists. musicId goes into onlineType and fullHighlySize into sizeText.
        this(-1, musicInfo.singer, "", musicInfo.musicName, musicInfo.fullCompressUrl, musicInfo.musicName, 0L, musicInfo.fullHighlySize, 0, musicInfo.musicId);
        if(musicInfo.fullHighlyPath != null && (new File(musicInfo.fullHighlyPath)).exists())
            filePath = musicInfo.fullHighlyPath;
    }

    public SongInfo(OnlineMusicInfo localInfo)
    {
        // highlyPath (the downloaded file) replaces filePath if it exists; musicId goes to onlineType.
        this(-1, localInfo.singer, "", localInfo.name, localInfo.compressUrl, localInfo.name, 0L, localInfo.highlySize, 0, localInfo.musicId);
        if(localInfo.highlyPath != null && (new File(localInfo.highlyPath)).exists())
            filePath = localInfo.highlyPath;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other scrambles every later field.
     */
    public SongInfo(Parcel in)
    {
        songId = in.readInt();
        artist = in.readString();
        album = in.readString();
        title = in.readString();
        filePath = in.readString();
        displayName = in.readString();
        duration = in.readLong();
        sizeText = in.readString();
        trackNumber = in.readInt();
        onlineType = in.readInt();
    }

    public String getFileName()
    {
        String fileName;
        // Songs with onlineType 0 or below are local, and the name comes from the file only when
        // it exists, otherwise null. All others treat filePath as a URL.
        if(onlineType <= 0)
        {
            java.io.File file = new File(filePath);
            fileName = file.exists() ? file.getName() : null;
        } else
        {
            int keyIndex = filePath.indexOf("?");
            if(keyIndex > 0)
                fileName = filePath.substring(filePath.substring(0, keyIndex).lastIndexOf("/") + 1, keyIndex);
            else
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        }
        // The extension is then cut at the last dot, so "b.mp3" becomes "b". A name without a dot
        // is kept whole.
        return fileName == null ? null : fileName.substring(0, fileName.lastIndexOf(".") > -1 ? fileName.lastIndexOf(".") : fileName.length());
    }

    public boolean isSameSong(SongInfo songInfo)
    {
        // Two songs match when their filePath hash codes are equal, and null never matches.
        return songInfo != null && hashCode() == songInfo.hashCode();
    }

    public int describeContents()
    {
        return 0;
    }

    public int hashCode()
    {
        return filePath.hashCode();
    }

    public String toString()
    {
        // An artist of "<unknown>" shows just the title. Otherwise the text is "artist - title",
        // for example "A - B".
        return "<unknown>".equals(artist) ? title : String.format("%s - %s", new Object[] {
            artist, title
        });
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(songId);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(title);
        out.writeString(filePath);
        out.writeString(displayName);
        out.writeLong(duration);
        out.writeString(sizeText);
        out.writeInt(trackNumber);
        out.writeInt(onlineType);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SongInfoCreator();
    public int songId;
    public String artist;
    public String album;
    public String title;
    public String filePath;
    public String displayName;
    public long duration;
    public String sizeText;
    public int trackNumber;
    /**
     * 0 or below marks a local file; market and online songs store their music id here.
     */
    public int onlineType;

}
