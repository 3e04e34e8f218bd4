package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.download.DownloadInfo;

class ItemClickListener implements View.OnClickListener {
    final DownloadListItem holder;

    ItemClickListener(DownloadListItem holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        Context context = view.getContext();
        ContentResolver contentResolver = context
                .getContentResolver();
        Uri uri = ContentUris.withAppendedId(
                DownloadInfo.CONTENT_URI, holder.musicId);
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.deleteIcon:
                holder.context = view.getContext();
                String confirmText = holder.context.getString(
                        R.string.beSureDelete, new Object[]{holder.holder.title
                        .getText()});
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(
                        holder.context);
                dialogBuilder.setMessage(R.string.dailog_title)
                        .setTitle(confirmText);
                dialogBuilder.setPositiveButton(
                        R.string.dialog_okbtn,
                        new DeleteClickListener(this, context));
                dialogBuilder.setNegativeButton(
                        R.string.dialog_closebtn, null);
                dialogBuilder.show();
                break;
            case R.id.pauseIcon:
                MarketMusicControl.pauseDownload2(context,
                        holder.musicId);
                holder.holder.pauseIcon.setVisibility(View.GONE);
                holder.holder.resumeIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.resumeIcon:
                MarketMusicControl.resumeDownload2(context,
                        holder.musicId);
                holder.holder.pauseIcon.setVisibility(View.VISIBLE);
                holder.holder.resumeIcon.setVisibility(View.GONE);
                break;
            case R.id.cancelIcon:
                if (DownloadInfo.queryByUri(contentResolver,
                        uri, "M") != null) {
                    MarketMusicControl.cancelDownload2(context, holder.musicId);
                }
                holder.holder.pauseIcon.setVisibility(View.GONE);
                holder.holder.resumeIcon.setVisibility(View.GONE);
                holder.holder.cancelIcon.setVisibility(View.GONE);
                        break;
                    case R.id.itemPlay:
                        holder.holder.playIcon.setVisibility(View.GONE);
                        holder.holder.stopIcon.setVisibility(View.VISIBLE);
                        Message message = holder.listAdapterHandler
                                .obtainMessage(102, holder.position, 0);
                        holder.listAdapterHandler.sendMessage(message);
                        break;
                    case R.id.itemStop:
                        holder.holder.title.setTextColor(-1);
                        holder.holder.playIcon.setVisibility(View.VISIBLE);
                        holder.holder.stopIcon.setVisibility(View.GONE);
                        holder.listAdapterHandler.sendEmptyMessage(4);
                        break;
                }
                view.setEnabled(true);
            }
        }
