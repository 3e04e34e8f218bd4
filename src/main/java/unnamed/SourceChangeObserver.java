/*
 * Content observer whose change callbacks run on the owner's download handler and are turned into
 * message 0 carrying the context. unregister detaches it from the same context's resolver.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;

class SourceChangeObserver extends ContentObserver {
    final DownloadListItem owner;
    private final Context context;

    public SourceChangeObserver(DownloadListItem downloadListItem, Context context) {
        super(downloadListItem.downloadHandler);
        this.owner = downloadListItem;
        this.context = context;
    }

    final void unregister() {
        this.context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The handler field is read again here, so a null handler drops the change.
        if (this.owner.downloadHandler != null) {
            this.owner.downloadHandler.obtainMessage(0, this.context).sendToTarget();
        }
        super.onChange(selfChange);
    }
}
