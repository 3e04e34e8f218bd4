/*
 * Click handler shared by the buttons of one download list row. It dispatches on the clicked
 * view's id to delete, pause, resume, cancel, play or stop, calls MarketMusicControl or the
 * adapter's handler, and flips the row's icon visibility to match. Delete waits for a confirmation
 * dialog, whose OK button runs DeleteClickListener. Play sends message 102 with the row position,
 * and stop sends message 4.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.download.DownloadInfo;

class ItemClickListener implements View.OnClickListener {
    final DownloadListItem item;

    ItemClickListener(DownloadListItem item) {
        this.item = item;
    }

    public void onClick(View view) {
        Context context = view.getContext();
        ContentResolver contentResolver = context
                .getContentResolver();
        // This row's content Uri, built from musicId; only the cancel case uses it.
        Uri uri = ContentUris.withAppendedId(
                DownloadInfo.CONTENT_URI, item.musicId);
        // The view stays disabled while the switch runs and is re-enabled afterwards; if a case
        // throws, it stays disabled.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.deleteIcon:
                // The confirm text inserts the row's current title into the beSureDelete string.
                item.context = view.getContext();
                String confirmText = item.context.getString(
                        R.string.beSureDelete, new Object[]{item.holder.title
                        .getText()});
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(
                        item.context);
                dialogBuilder.setMessage(R.string.dailog_title)
                        .setTitle(confirmText);
                dialogBuilder.setPositiveButton(
                        R.string.dialog_okbtn,
                        new DeleteClickListener(this, context));
                dialogBuilder.setNegativeButton(
                        R.string.dialog_closebtn, null);
                // show returns at once, so the view is re-enabled before the user answers the
                // dialog.
                dialogBuilder.show();
                break;
            case R.id.pauseIcon:
                MarketMusicControl.pauseDownload(context,
                        item.musicId);
                item.holder.pauseIcon.setVisibility(View.GONE);
                item.holder.resumeIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.resumeIcon:
                MarketMusicControl.resumeDownload(context,
                        item.musicId);
                item.holder.pauseIcon.setVisibility(View.VISIBLE);
                item.holder.resumeIcon.setVisibility(View.GONE);
                break;
            case R.id.cancelIcon:
                // The cancel call is made only when a download record exists for this Uri; the
                // three icons are hidden either way.
                if (DownloadInfo.queryByUri(contentResolver,
                        uri, "M") != null) {
                    MarketMusicControl.cancelDownload(context, item.musicId);
                }
                item.holder.pauseIcon.setVisibility(View.GONE);
                item.holder.resumeIcon.setVisibility(View.GONE);
                item.holder.cancelIcon.setVisibility(View.GONE);
                        break;
                    case R.id.itemPlay:
                        item.holder.playIcon.setVisibility(View.GONE);
                        item.holder.stopIcon.setVisibility(View.VISIBLE);
                        Message message = item.listAdapterHandler
                                .obtainMessage(102, item.position, 0);
                        item.listAdapterHandler.sendMessage(message);
                        break;
                    case R.id.itemStop:
                        // Stopping restores the white title colour and asks the handler (message
                        // 4, no arguments) to stop.
                        item.holder.title.setTextColor(Color.WHITE);
                        item.holder.playIcon.setVisibility(View.VISIBLE);
                        item.holder.stopIcon.setVisibility(View.GONE);
                        item.listAdapterHandler.sendEmptyMessage(4);
                        break;
                }
                view.setEnabled(true);
            }
        }
