/*
 * Server half of the IPlayService Binder interface: a subclass implements the player methods, and
 * onTransact turns each incoming transaction code into one of those calls and packs the result.
 * asInterface gives callers a direct reference when the service is in their process and a
 * PlayServiceProxy otherwise. The descriptor string, the codes 1 to 28 and the order of values in
 * each parcel must match what the proxy writes and reads, or calls decode the wrong data.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.telvefen.ddmusic.player.IPlayService;

public abstract class PlayServiceStub extends Binder implements IPlayService {
    public PlayServiceStub() {
        // Registering the descriptor makes queryLocalInterface on this object return it, which is
        // how asInterface detects an in-process caller.
        attachInterface(this, "com.telvefen.ddmusic.player.IPlayService");
    }

    public static IPlayService asInterface(IBinder binder) {
        IPlayService service;
        // A null binder gives a null service rather than a proxy.
        if (binder == null) {
            service = null;
        } else {
            IInterface inter = binder.queryLocalInterface("com.telvefen.ddmusic.player.IPlayService");

            // In the same process the binder is the stub itself, so methods are called directly
            // without parcels. Across processes queryLocalInterface returns null and the binder is
            // wrapped in a proxy.
            if (inter != null && inter instanceof IPlayService) {
                service = (IPlayService) inter;
            } else {
                service = new PlayServiceProxy(binder);
            }
        }

        return service;
    }

    /**
     * The stub is its own binder, so no separate Binder object exists.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case first checks the interface token the caller wrote, then reads arguments in the
     * caller's order and calls the method. It writes writeNoException before any result, so the
     * caller can check for a remote exception first.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // interface descriptor request
            case IBinder.INTERFACE_TRANSACTION:
                // Answers the descriptor query without an interface check; getInterfaceDescriptor
                // on a remote binder relies on this.
                reply.writeString("com.telvefen.ddmusic.player.IPlayService");
                return true;

            case 1:
                // enforceInterface throws SecurityException when the parcel's token differs from
                // this descriptor.
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");
                SongInfo track = getTrackAt(data.readInt());

                reply.writeNoException();
                // A nullable SongInfo is sent as a presence int: 1 followed by the parcelled
                // track, or just 0 for null. The reader must take the int before unparcelling.
                if (track != null) {
                    reply.writeInt(1);

                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as being written as a return
                    // value.
                    track.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;

            case 2:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                // Same presence-int layout as code 1.
                SongInfo nextTrack = getNextTrack();
                reply.writeNoException();
                if (nextTrack != null) {
                    reply.writeInt(1);

                    nextTrack.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;

            case 3:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                // Same presence-int layout as code 1.
                SongInfo currentTrack = getCurrentTrack();

                reply.writeNoException();

                if (currentTrack != null) {
                    reply.writeInt(1);

                    currentTrack.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;

            case 4:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                boolean buffering = isBuffering();
                reply.writeNoException();

                // Booleans travel as ints, with true as 1 and false as 0.
                int bufferingFlag;
                if (buffering)
                    bufferingFlag = 1;
                else
                    bufferingFlag = 0;

                reply.writeInt(bufferingFlag);
                return true;

            // Codes 5 to 13, apart from 9, each reply with the no-exception header and one int.
            case 5:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int duration = getDuration();
                reply.writeNoException();

                reply.writeInt(duration);
                return true;

            case 6:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int position = getPosition();
                reply.writeNoException();

                reply.writeInt(position);
                return true;

            case 7:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int shuffleMode = getShuffleMode();
                reply.writeNoException();
                reply.writeInt(shuffleMode);
                return true;

            case 8:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int playbackState = getPlaybackState();
                reply.writeNoException();
                reply.writeInt(playbackState);
                return true;

            case 9:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                SongInfo playlist[] = getPlaylist();
                reply.writeNoException();

                // writeTypedArray writes the length and then each element behind its own presence
                // flag; a null array is written as length -1.
                reply.writeTypedArray(playlist, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;

            case 10:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int repeatMode = getRepeatMode();
                reply.writeNoException();
                reply.writeInt(repeatMode);
                return true;

            case 11:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int playlistSize = getPlaylistSize();
                reply.writeNoException();
                reply.writeInt(playlistSize);
                return true;

            case 12:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int bufferPercent = getBufferPercent();
                reply.writeNoException();
                reply.writeInt(bufferPercent);
                return true;

            case 13:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                int currentIndex = getCurrentIndex();
                reply.writeNoException();
                reply.writeInt(currentIndex);
                return true;

            case 14:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                // Codes 14 and 27 carry the time as a long, so both sides must use the long read
                // and write calls.
                long scheduledTime = getScheduledTime();
                reply.writeNoException();
                reply.writeLong(scheduledTime);
                return true;

            // Codes 15 to 17, 19 and 20 take no arguments and reply with only the no-exception
            // header.
            case 15:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                pause();
                reply.writeNoException();
                return true;

            case 16:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                resume();
                reply.writeNoException();
                return true;

            case 17:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                stop();
                reply.writeNoException();
                return true;

            case 18:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                SongInfo song = null;

                // Same presence int on the argument side: 0 passes null to playTrack without
                // reading further.
                if (data.readInt() != 0)
                    song = (SongInfo) SongInfo.CREATOR.createFromParcel(data);

                playTrack(song);
                reply.writeNoException();
                return true;

            case 19:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                playNext();
                reply.writeNoException();
                return true;

            case 20:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                playPrevious();
                reply.writeNoException();
                return true;

            case 21:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                // The index is passed on unchecked here.
                playAt(data.readInt());
                reply.writeNoException();
                return true;

            case 22:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                SongInfo nextSong = null;
                if (data.readInt() != 0)
                    nextSong = (SongInfo) SongInfo.CREATOR.createFromParcel(data);

                switchTrack(nextSong);
                reply.writeNoException();
                return true;

            case 23:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                seekToPosition(data.readInt());
                reply.writeNoException();
                return true;

            case 24:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                // createTypedArray reads what writeTypedArray wrote, and a length of -1 gives
                // null.
                updatePlaylist((SongInfo[]) data.createTypedArray(SongInfo.CREATOR));
                reply.writeNoException();
                return true;

            case 25:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                setShuffleMode(data.readInt());
                reply.writeNoException();
                return true;

            case 26:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                setRepeatMode(data.readInt());
                reply.writeNoException();
                return true;

            case 27:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                scheduleClose(data.readLong());
                reply.writeNoException();
                return true;

            case 28:
                data.enforceInterface("com.telvefen.ddmusic.player.IPlayService");

                setPlaylist((SongInfo[]) data.createTypedArray(SongInfo.CREATOR));
                reply.writeNoException();
                return true;

        }

        // Unknown codes go to Binder.onTransact, which handles the framework's own codes and
        // returns false for the rest.
        return super.onTransact(code, data, reply, flags);
    }
}
