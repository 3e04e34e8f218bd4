/*
 * Parcelable creator for SongInfo: it rebuilds an instance through SongInfo's Parcel constructor
 * and allocates arrays of the requested length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class SongInfoCreator implements Parcelable.Creator<SongInfo> {
	@Override
	public SongInfo createFromParcel(Parcel src) {
		return new SongInfo(src);
	}

	@Override
	public SongInfo[] newArray(int count) {
		return new SongInfo[count];
	}
}
