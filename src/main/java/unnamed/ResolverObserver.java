/*
 * Content observer bound to a SpecialInfoListItem. Its callbacks run on that item's handler, and
 * each change posts message 1 with the context to the handler. unregister detaches it from the
 * context's resolver; it never registers itself.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;

class ResolverObserver extends ContentObserver {
    final SpecialInfoListItem owner;
    private final Context context;

    public ResolverObserver(SpecialInfoListItem ownerItem, Context ctx) {

        super(ownerItem.handler);
        this.owner = ownerItem;
        context = ctx;

    }

    final void unregister() {
        context.getContentResolver()
               .unregisterContentObserver(this);
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        owner.handler.obtainMessage(1, context)
                     .sendToTarget();
    }
}
