package unnamed;

import android.os.Handler;
import android.os.Message;

class LoadMessageHandler extends Handler
{
    final SpecialInfoListItem host;

    LoadMessageHandler(SpecialInfoListItem specialinfolistitem)
    {
        super();
        host = specialinfolistitem;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Message 1 reloads host.specialInfo from the store, keyed by its id, then
        // closes the store. Other codes are ignored.
        if (message.what == 1)
        {
            StoreDatabase storedatabase = new StoreDatabase(host.context);
            storedatabase.getWritableDb();
            host.specialInfo = storedatabase.getCategoryInfo(host.specialInfo.id);
            storedatabase.close();
        }
    }
}
