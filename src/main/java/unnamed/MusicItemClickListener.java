/*
 * Click handler shared by the buttons of one music list row; it picks the action from the clicked
 * view's id. Audition and stop update the row holder's visibility and message item.adapterHandler,
 * with 102 plus the row position or a bare 101. Collection needs a saved login username. It then
 * toggles the collect record on a worker thread, against the server when online and only in
 * StoreDatabase when offline, and ends with a broadcast. Download starts only online and with a
 * download URL. Delete asks for confirmation, and the ringtone button reports its outcome with a
 * toast.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.telvefen.ddmusic.R;

import java.io.File;

class MusicItemClickListener implements View.OnClickListener {
    final MusicListCategoryItem item;

    MusicItemClickListener(MusicListCategoryItem listItem) {
        item = listItem;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();

        switch (view.getId()) {
            case R.id.btnAudition:
                // The row switches to its busy state first and is switched back below when nothing
                // can be played.
                item.holder.progressBar.setVisibility(View.VISIBLE);
                item.holder.stopButton.setVisibility(View.VISIBLE);
                item.holder.auditionButton.setVisibility(View.GONE);
                // Playback needs either a network connection or an existing local file at
                // highlyPath. With neither, the user gets a toast and the buttons are restored.
                if (!DeviceInfo.isNetworkAvailable(context) &&
                        (item.musicInfo.highlyPath == null || !new File(item.musicInfo.highlyPath).exists())) {
                    Toast.makeText(context, R.string.msg_error_playfile, Toast.LENGTH_SHORT).show();
                    item.holder.progressBar.setVisibility(View.GONE);
                    item.holder.stopButton.setVisibility(View.GONE);
                    item.holder.auditionButton.setVisibility(View.VISIBLE);
                } else {
                    // Message 102 carries this row's position in arg1 for the adapter's handler.
                    Message message = item.adapterHandler.obtainMessage(102, item.position, 0);
                    item.adapterHandler.sendMessage(message);
                }
                break;
            case R.id.btnRing:
                // addToRingtones reports whether the ringtone was set, and that result picks the
                // toast.
                if (MarketMusicControl.addToRingtones(context, item.listItemInfo)) {
                    Toast.makeText(context, R.string.msg_set_ringtone_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.msg_set_ringtone_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnCollection: {
                String username = PrefsHelper.getStringPref(context, "login_username");
                // A null or empty username means no login: the dialog offers GoToLoginListener on
                // its positive button and no toggle starts.
                if (TextUtils.isEmpty(username)) {
                    CustomDialog customdialog = DialogHelper.createConfirmDialog(context, R.string.dailog_title, R.string.dialog_msg_need_login);
                    customdialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_okbtn), new GoToLoginListener(context));
                    customdialog.show();
                    break;
                }
                // The server calls may not run on the UI thread, so the toggle runs on a worker
                // thread; its broadcast still reaches the receivers on the UI thread.
                new Thread() { public void run() {
                // Each click opens its own database helper, which is closed at the end of the
                // thread.
                StoreDatabase storeDatabase = new StoreDatabase(context);
                Intent intent = new Intent();
                // Receivers identify the row by the item's hashCode, which is the music id.
                intent.putExtra("COLLECT_ID", item.hashCode());
                // Starts as an empty record so the offline insert can fill it. The online path
                // replaces it with the parsed reply or a lookup, and either of those may be null.
                MusicCollect musicCollect = new MusicCollect();
                storeDatabase.getWritableDb();
                if (DeviceInfo.isNetworkAvailable(context)) {
                    // Online: an empty collectId means the track is not yet collected, so it is
                    // added on the server; otherwise the saved record is cancelled there.
                    if (item.musicInfo.collectId == null || "".equals(item.musicInfo.collectId)) {
                        String results = NetworkUtils.sendAndReceive(
                                DdstoreRequests.collectRequest(item.userId, item.musicInfo.musicId, 1));
                        // If the reply does not parse, nothing is stored locally but
                        // COLLECT_INSERT is still broadcast.
                        musicCollect = JsonUtils.parseIdResult(results);
                        if (musicCollect != null) {
                            // The server result is stored with musicId set to the music id, which is
                            // the key later lookups use.
                            musicCollect.musicId = item.musicInfo.musicId;
                            storeDatabase.insertMusicCollect(musicCollect);
                        }
                        intent.setAction("com.telvefen.ddle.music.COLLECT_INSERT");
                    } else {
                        // With no local record for this music id, no cancel is sent and the intent
                        // keeps no action.
                        musicCollect = storeDatabase.getMusicCollectByMusicId(item.musicInfo.musicId);
                        if (musicCollect != null) {
                            // The server cancel is keyed by id, the id the server returned when
                            // collecting.
                            NetworkUtils.sendAndReceive(DdstoreRequests.cancelCollectRequest(item.userId, musicCollect.id, 1));
                            storeDatabase.deleteMusicCollect(item.musicInfo.musicId);
                            intent.setAction("com.telvefen.ddle.music.COLLECT_DELETE");
                        }
                    }
                } else {
                    MusicCollect savedCollect = storeDatabase.getMusicCollectByMusicId(item.musicInfo.musicId);
                    // Offline, a track is collected again when it has no collectId or its
                    // collectCancel is "1"; otherwise its saved record, if there is one, is
                    // cancelled.
                    if (item.musicInfo.collectId == null ||
                            "".equals(item.musicInfo.collectId) ||
                            item.musicInfo.collectCancel != null && item.musicInfo.collectCancel.equals("1")) {
                        musicCollect.musicId = item.musicInfo.musicId;
                        // Records created offline get flag = 1; cancelling such a record uses musicId
                        // (the music id) instead of id.
                        musicCollect.flag = 1;
                        storeDatabase.insertMusicCollect(musicCollect);
                        intent.setAction("com.telvefen.ddle.music.COLLECT_INSERT");
                    } else if (savedCollect != null) {
                        Logger.verbose("MusicListCategoryItem", "deleteNotHaveNetworkMusicCollectRecord");
                        if (savedCollect.flag == 1) {
                            storeDatabase.cancelMusicCollect(savedCollect.musicId, savedCollect.flag);
                        } else {
                            storeDatabase.cancelMusicCollect(savedCollect.id, savedCollect.flag);
                        }
                        intent.setAction("com.telvefen.ddle.music.COLLECT_DELETE");
                    }
                }
                storeDatabase.close();
                // Sent on every path through the thread, including those that set no action.
                context.sendBroadcast(intent);
                }}.start();
                break;
            }
            case R.id.btnDownload:
                // A download needs a network and a non-empty highlyUrl. The MUSIC_DOWNLOADING
                // broadcast uses the same hashCode key as the collect broadcasts and goes out only
                // when startDownload returns true.
                if (DeviceInfo.isNetworkAvailable(context)) {
                    if (!TextUtils.isEmpty(item.musicInfo.highlyUrl)) {
                        if (MarketMusicControl.startDownload(item.musicInfo, context)) {
                        Intent intent = new Intent();
                        intent.putExtra("MUSIC_ID", item.hashCode());
                        intent.setAction("com.telvefen.ddmusic.music.MUSIC_DOWNLOADING");
                        context.sendBroadcast(intent);
                        }
                    } else {
                        Toast.makeText(context, "download url null.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Offline, the download button gets its idle background back and is enabled
                    // again so it can be tapped once more.
                    item.holder.downloadButton.setBackgroundResource(R.drawable.music_play_btn_download);
                    item.holder.downloadButton.setEnabled(true);
                    Toast.makeText(context, R.string.msg_download_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnStop:
                // Undoes the audition state: the title colour goes back to white, progress is
                // hidden, audition is shown again, and then message 101 goes to the adapter
                // handler.
                item.holder.titleView.setTextColor(Color.WHITE);
                item.holder.progressBar.setVisibility(View.GONE);
                item.holder.auditionButton.setVisibility(View.VISIBLE);
                item.holder.stopButton.setVisibility(View.GONE);
                item.adapterHandler.sendEmptyMessage(101);
                break;
            case R.id.btnDelete:
                // The button is disabled while the dialog is built and enabled again once show
                // returns.
                view.setEnabled(false);
                // The track is formatted as singer, " - ", name, so singer X and name Y give "X -
                // Y".
                String beSureDeleteMsg = context.getString(
                        R.string.beSureDelete,
                        item.musicInfo.singer + " - " + item.musicInfo.name
                );
                AlertDialogBuilder alertdialogbuilder = new AlertDialogBuilder(context);
                alertdialogbuilder.setMessage(R.string.dailog_title).setTitle(beSureDeleteMsg);
                // Confirming runs DeleteMusicListener with this listener and the context; the
                // negative button gets no listener.
                alertdialogbuilder.setPositiveButton(R.string.dialog_okbtn, new DeleteMusicListener(this, context));
                alertdialogbuilder.setNegativeButton(R.string.dialog_closebtn, null);
                alertdialogbuilder.show();
                view.setEnabled(true);
                break;
        }
    }
}
