/*
 * Turns each IPlayService call into a Binder transaction. begin writes the interface token, a
 * helper adds the arguments, and call sends them and checks the reply's exception header before
 * any result is read. Songs carry a leading presence int, and arrays use typed-array encoding with
 * SongInfo.CREATOR. Every public method recycles both parcels it uses, so callers get back plain
 * values. The codes 1 to 28 must match the receiving side case by case, because a shifted code
 * reaches a different method in the other process.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.telvefen.ddmusic.player.IPlayService;

/**
 * Client side of the play service binder when the service lives in another process; the
 * transaction codes are those PlayServiceStub.onTransact reads.
 */
public class PlayServiceProxy implements IPlayService {

    /**
     * Interface token that begin writes at the head of every request.
     */
    private static final String DESCRIPTOR = "com.telvefen.ddmusic.player.IPlayService";

    private final IBinder remote;

    public PlayServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends data under code and returns the reply after its exception marker; the caller recycles
     * both parcels.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        // Flags 0 makes this a two-way call, so it blocks until the other side has replied.
        remote.transact(code, data, reply, 0);
        // Throws here if the remote side reported an exception, so no result value is read on that
        // path.
        reply.readException();
        return reply;
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    // A leading 1 marks a song that follows, 0 a null song.
    private static void writeSong(Parcel data, SongInfo song) {
        if (song != null) {
            data.writeInt(1);
            song.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private static SongInfo readSong(Parcel reply) {
        // Mirrors writeSong: a 0 gives null, anything else means the SongInfo fields follow.
        return reply.readInt() != 0 ? (SongInfo) SongInfo.CREATOR.createFromParcel(reply) : null;
    }

    private void send(int code) throws RemoteException {
        Parcel data = begin();
        // The reply is recycled unread, because a void call only needs the exception check done in
        // call.
        call(code, data).recycle();
        data.recycle();
    }

    private void sendInt(int code, int value) throws RemoteException {
        Parcel data = begin();
        data.writeInt(value);
        call(code, data).recycle();
        data.recycle();
    }

    private void sendSong(int code, SongInfo song) throws RemoteException {
        Parcel data = begin();
        writeSong(data, song);
        call(code, data).recycle();
        data.recycle();
    }

    private void sendSongs(int code, SongInfo files[]) throws RemoteException {
        Parcel data = begin();
        // writeTypedArray writes -1 for a null array and a marker for each null entry, so both
        // come through as null on the other side.
        data.writeTypedArray(files, 0);
        call(code, data).recycle();
        data.recycle();
    }

    private int readInt(int code) throws RemoteException {
        Parcel data = begin();
        Parcel reply = call(code, data);
        int value = reply.readInt();
        reply.recycle();
        data.recycle();
        return value;
    }

    /**
     * Takes a data parcel the caller has already filled, so getTrackAt can add its index first,
     * and recycles it along with the reply.
     */
    private SongInfo readSong(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        SongInfo song = readSong(reply);
        reply.recycle();
        data.recycle();
        return song;
    }

    public SongInfo getTrackAt(int index) throws RemoteException {
        Parcel data = begin();
        data.writeInt(index);
        return readSong(1, data);
    }

    public SongInfo getNextTrack() throws RemoteException {
        return readSong(2, begin());
    }

    public SongInfo getCurrentTrack() throws RemoteException {
        return readSong(3, begin());
    }

    public boolean isBuffering() throws RemoteException {
        // Any non-zero int reads as true.
        return readInt(4) != 0;
    }

    public int getDuration() throws RemoteException {
        return readInt(5);
    }

    public int getPosition() throws RemoteException {
        return readInt(6);
    }

    public int getShuffleMode() throws RemoteException {
        return readInt(7);
    }

    public int getPlaybackState() throws RemoteException {
        return readInt(8);
    }

    public SongInfo[] getPlaylist() throws RemoteException {
        Parcel data = begin();
        Parcel reply = call(9, data);
        // Gives null when the service sent a null array (length -1).
        SongInfo[] files = (SongInfo[]) reply.createTypedArray(SongInfo.CREATOR);
        reply.recycle();
        data.recycle();
        return files;
    }

    public int getRepeatMode() throws RemoteException {
        return readInt(10);
    }

    public int getPlaylistSize() throws RemoteException {
        return readInt(11);
    }

    public int getBufferPercent() throws RemoteException {
        return readInt(12);
    }

    public int getCurrentIndex() throws RemoteException {
        return readInt(13);
    }

    public long getScheduledTime() throws RemoteException {
        Parcel data = begin();
        Parcel reply = call(14, data);
        // Read with readLong because the time is 64-bit; readInt here would read the wrong width.
        long time = reply.readLong();
        reply.recycle();
        data.recycle();
        return time;
    }

    public void pause() throws RemoteException {
        send(15);
    }

    public void resume() throws RemoteException {
        send(16);
    }

    public void stop() throws RemoteException {
        send(17);
    }

    public void playTrack(SongInfo song) throws RemoteException {
        sendSong(18, song);
    }

    public void playNext() throws RemoteException {
        send(19);
    }

    public void playPrevious() throws RemoteException {
        send(20);
    }

    public void playAt(int index) throws RemoteException {
        sendInt(21, index);
    }

    public void switchTrack(SongInfo song) throws RemoteException {
        sendSong(22, song);
    }

    public void seekToPosition(int pos) throws RemoteException {
        sendInt(23, pos);
    }

    public void updatePlaylist(SongInfo files[]) throws RemoteException {
        sendSongs(24, files);
    }

    public void setShuffleMode(int mode) throws RemoteException {
        sendInt(25, mode);
    }

    public void setRepeatMode(int mode) throws RemoteException {
        sendInt(26, mode);
    }

    public void scheduleClose(long time) throws RemoteException {
        // No long-sending helper exists, so this writes the long inline, in the same begin, call,
        // recycle order.
        Parcel data = begin();
        data.writeLong(time);
        call(27, data).recycle();
        data.recycle();
    }

    /**
     * Code 28, distinct from updatePlaylist's 24, although both send the same typed array.
     */
    public void setPlaylist(SongInfo files[]) throws RemoteException {
        sendSongs(28, files);
    }
}
