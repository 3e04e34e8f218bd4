/*
 * Static operations on one music item, keyed by its musicId: download control through the
 * DownloadInfo and MarketMusicInfo providers, collecting or cancelling a collect for the logged-in
 * user, and making a song file the default ringtone. Download rows are addressed as the provider
 * URI with musicId appended; cancel, pause and resume also filter them to type 'M'. Login and
 * registration state comes from the preferences, and each call opens StoreDatabase with
 * getWritableDb and closes it before returning. resumeDownload falls back to startDownload when no
 * download row exists, and offline collect changes are stored for CollectSyncTask to send later.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadService;
import com.telvefen.ddmusic.provider.MarketMusicInfo;

import java.io.File;

public class MarketMusicControl
{
    /**
     * Marks download row musicId as CANCELED, limited to rows of type M.
     */
    public static void cancelDownload(Context context, int musicId)
    {
        Logger.verbose("MarketMusicControl", "cancelDownload()");
        // getInstance is called here and in resumeDownload only for its effect; its return value
        // is discarded.
        DownloadService.getInstance(context);
        ContentValues contentvalues = new ContentValues();
        // Formats to the selection type = 'M', so rows of other types under the same id are left
        // alone.
        String selection = String.format("%s = '%s'", new Object[] {
            "type", "M"
        });
        // The id segment is musicId, so a download row shares its id with the music item.
        Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, musicId);
        contentvalues.put("status", DownloadInfo.DOWNLOAD_STATUS.CANCELED.toString());
        context.getContentResolver().update(uri, contentvalues, selection, null);
    }

    /**
     * Checks run in order: a download URL, then network access, then registration and login for
     * validate 1 items. Each failure shows a dialog and returns false without starting the service.
     */
    public static boolean startDownload(OnlineMusicInfo musicInfo, Context context)
    {
        String url;
        url = musicInfo.highlyUrl;
        // Checked first, so the missing-URL dialog appears even when offline.
        if (url == null || url.length() == 0)
        {
            DialogHelper.createMessageDialog(context, R.string.dailog_title, R.string.dialog_error_download_msg).show();
            return false;
        }
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED))
        {
        }
        if (!DeviceInfo.isNetworkAvailable(context))
        {
            DialogHelper.createMessageDialog(context, R.string.dialog_error_title, R.string.msg_networkerror).show();
            return false;
        }
        // For validate 1, a pending registration blocks the download. Other values skip both the
        // registration and the login checks.
        if (musicInfo.validate != 1 || TextUtils.isEmpty(PrefsHelper.getStringPref(context, "register_connecting")))
        {
            String username = PrefsHelper.getStringPref(context, "login_username");
            // getStringPref returns "" for a missing key, so a user who never logged in is caught
            // here too.
            if (musicInfo.validate == 1 && TextUtils.isEmpty(username))
            {
                CustomDialog customdialog = DialogHelper.createConfirmDialog(context, R.string.dailog_title, R.string.dialog_msg_need_login);
                customdialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_okbtn), new GoToLoginListener(context));
                customdialog.show();
                return false;
            } else
            {
                // Reached for any validate other than 1, or for validate 1 with no pending
                // registration and a stored username. For example, validate 0 still downloads
                // while register_connecting is set.
                startDownloadService(musicInfo, context);
                return true;
            }
        } else
        {
            CustomDialog customdialog = DialogHelper.createConfirmDialog(context, R.string.dailog_title, R.string.dialog_msg_registing);
            customdialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_okbtn), new NoOpClickListener());
            customdialog.show();
            return false;
        }
    }

    /**
     * Returns false for a null songinfo or a missing file, and true once the new ringtone row is
     * inserted and set as the default.
     */
    public static boolean addToRingtones(Context context, SongInfo songinfo)
    {
        if (songinfo == null)
            return false;
        File file = new File(songinfo.filePath);
        if (file.exists())
        {
            ContentValues contentvalues = new ContentValues();
            // The row is flagged as a ringtone only, not as a notification, alarm or music.
            contentvalues.put("_data", file.getAbsolutePath());
            contentvalues.put("mime_type", "audio/mp3");
            contentvalues.put("title", songinfo.title);
            contentvalues.put("_display_name", "ddle");
            contentvalues.put("is_ringtone", Boolean.valueOf(true));
            contentvalues.put("is_notification", Boolean.valueOf(false));
            contentvalues.put("is_alarm", Boolean.valueOf(false));
            contentvalues.put("is_music", Boolean.valueOf(false));
            // getContentUriForPath picks the external audio table for paths on external storage
            // and the internal one otherwise.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            String selection = String.format(" %s = %s ", new Object[] {
                "is_ringtone", Integer.valueOf(1)
            });
            ContentResolver contentresolver = context.getContentResolver();
            // Deletes every row flagged is_ringtone in that table (selection " is_ringtone = 1 ")
            // before inserting, so the new row is the only flagged one there.
            contentresolver.delete(uri, selection, null);
            // The URI set is the newly inserted row.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, context.getContentResolver().insert(uri, contentvalues));
            if (songinfo.onlineType > 0)
            {
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Flips the collect state of musicInfo and broadcasts COLLECT_INSERT or COLLECT_DELETE, with
     * COLLECT_ID set to musicId. Returns false after a dialog when a registration is pending or no
     * username is stored; otherwise returns true whatever the network or store calls did.
     */
    public static boolean toggleCollect(Context context, OnlineMusicInfo musicInfo)
    {
        // This username goes into the requests, while the login check below reads login_username
        // from the preferences.
        String username = DeviceInfo.getLoginUsername(context);
        boolean toggled;
        if (!TextUtils.isEmpty(PrefsHelper.getStringPref(context, "register_connecting")))
        {
            DialogHelper.createConfirmDialog(context, R.string.dailog_title, R.string.dialog_msg_registing).show();
            toggled = false;
        } else
        if (TextUtils.isEmpty(PrefsHelper.getStringPref(context, "login_username")))
        {
            CustomDialog customdialog = DialogHelper.createConfirmDialog(context, R.string.dailog_title, R.string.dialog_msg_need_login);
            customdialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_okbtn), new GoToLoginListener(context));
            customdialog.show();
            toggled = false;
        } else
        {
            StoreDatabase storedatabase = new StoreDatabase(context);
            Intent intent = new Intent();
            String request;
            MusicCollect collect;
            intent.putExtra("COLLECT_ID", musicInfo.musicId);
            // A blank record used only by the offline collect branch; the online branch replaces
            // it with the parsed reply.
            collect = new MusicCollect();
            storedatabase.getWritableDb();
            // Online, the server is updated at once and the local table follows; offline, only the
            // local table changes.
            if (DeviceInfo.isNetworkAvailable(context))
            {
                // An empty collectId counts as not collected, so the online path sends a collect;
                // otherwise it sends a cancel.
                if (musicInfo.collectId == null || "".equals(musicInfo.collectId))
                {
                    request = DdstoreRequests.collectRequest(username, musicInfo.musicId, 1);
                    // If the reply is missing or does not parse, collect is null and nothing is
                    // stored, yet the INSERT action is still broadcast.
                    collect = JsonUtils.parseIdResult(NetworkUtils.sendAndReceive(request));
                    if (collect != null)
                    {
                        // In these MusicCollect records, musicId holds the music id and id is the id
                        // later passed to cancelCollectRequest.
                        collect.musicId = musicInfo.musicId;
                        storedatabase.insertMusicCollect(collect);
                    }
                    intent.setAction("com.telvefen.ddle.music.COLLECT_INSERT");
                } else
                {
                    MusicCollect savedCollect = storedatabase.getMusicCollectByMusicId(musicInfo.musicId);
                    if (savedCollect != null)
                    {
                        String cancelRequest = DdstoreRequests.cancelCollectRequest(username, savedCollect.id, 1);
                        // The cancel reply is not read; the local row is deleted by musicId
                        // regardless.
                        NetworkUtils.sendAndReceive(cancelRequest);
                        storedatabase.deleteMusicCollect(musicInfo.musicId);
                        intent.setAction("com.telvefen.ddle.music.COLLECT_DELETE");
                    }
                }
            } else
            {
                // Offline: record the change locally so it can be synced later
                MusicCollect savedCollect = storedatabase.getMusicCollectByMusicId(musicInfo.musicId);
                // Offline, an item also counts as not collected when collectCancel is "1", so it is
                // queued as a new collect.
                if (musicInfo.collectId == null || "".equals(musicInfo.collectId) || musicInfo.collectCancel != null && musicInfo.collectCancel.equals("1"))
                {
                    // Example: collectId "57" with collectCancel "1" is queued as a collect, while
                    // collectId "57" with collectCancel null falls to the cancel branch below.
                    collect.musicId = musicInfo.musicId;
                    // Offline rows get flag = 1; CollectSyncTask later resends a collect for each
                    // row queried with 1.
                    collect.flag = 1;
                    storedatabase.insertMusicCollect(collect);
                    intent.setAction("com.telvefen.ddle.music.COLLECT_INSERT");
                } else
                if (savedCollect != null)
                {
                    // When flag is 1 the row is cancelled by musicId; otherwise by id.
                    if (savedCollect.flag == 1)
                        storedatabase.cancelMusicCollect(savedCollect.musicId, savedCollect.flag);
                    else
                        storedatabase.cancelMusicCollect(savedCollect.id, savedCollect.flag);
                    intent.setAction("com.telvefen.ddle.music.COLLECT_DELETE");
                }
            }
            storedatabase.close();
            context.sendBroadcast(intent);
            toggled = true;
        }
        return toggled;
    }

    /**
     * Builds the DownloadService start intent: its data is the MarketMusicInfo URI with musicId
     * appended, and DOWNLOAD_DIR names the target folder.
     */
    private static void startDownloadService(OnlineMusicInfo musicInfo, Context context)
    {
        Intent intent = new Intent(context, DownloadService.class);
        Logger.verbose("MarketMusicControl", musicInfo.highlyUrl);
        intent.setData(ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, musicInfo.musicId));
        // With external storage mounted, a fixed folder on the SD card is used; otherwise the
        // app's private files directory is used. Both values end in '/'.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            intent.putExtra("DOWNLOAD_DIR", "/sdcard/telvefen/music/");
        } else
        {
            String filesDir = context.getFilesDir().getAbsolutePath();
            intent.putExtra("DOWNLOAD_DIR", (new StringBuilder()).append(filesDir).append("/").toString());
        }
        context.startService(intent);
    }

    /**
     * Only a type M row in DOWNLOADING state becomes DOWNLOAD_PAUSE; a missing row or any other
     * state is left unchanged.
     */
    public static void pauseDownload(Context context, int musicId)
    {
        Logger.verbose("MarketMusicControl", "pauseDownload()");
        String selection = String.format("%s = '%s'", new Object[] {
            "type", "M"
        });
        Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, musicId);
        ContentResolver contentresolver = context.getContentResolver();
        DownloadInfo downloadinfo = DownloadInfo.queryByUri(contentresolver, uri, "M");
        if (downloadinfo != null && downloadinfo.status == DownloadInfo.DOWNLOAD_STATUS.DOWNLOADING)
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("status", DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE.toString());
            contentresolver.update(uri, contentvalues, selection, null);
        }
    }

    /**
     * A paused type M row goes back to DOWNLOADING, and a row in any other state is left as it is.
     * With no row, the item is loaded from StoreDatabase and passed to startDownload, which runs
     * all its checks and may show dialogs.
     */
    public static void resumeDownload(Context context, int musicId)
    {
        Logger.verbose("MarketMusicControl", "resumeDownload()");
        DownloadService.getInstance(context);
        String selection = String.format("%s = '%s'", new Object[] {
            "type", "M"
        });
        Uri uri = ContentUris.withAppendedId(DownloadInfo.CONTENT_URI, musicId);
        ContentResolver contentresolver = context.getContentResolver();
        DownloadInfo downloadinfo = DownloadInfo.queryByUri(contentresolver, uri, "M");
        if (downloadinfo != null)
        {
            if (downloadinfo.status == DownloadInfo.DOWNLOAD_STATUS.DOWNLOAD_PAUSE)
            {
                ContentValues contentvalues = new ContentValues();
                contentvalues.put("status", DownloadInfo.DOWNLOAD_STATUS.DOWNLOADING.toString());
                contentresolver.update(uri, contentvalues, selection, null);
            }
        } else
        {
            StoreDatabase storedatabase = new StoreDatabase(context);
            storedatabase.getWritableDb();
            OnlineMusicInfo musicInfo = storedatabase.getMusicInfo(musicId);
            storedatabase.close();
            startDownload(musicInfo, context);
        }
    }

    /**
     * Resets a downloaded, downloading or failed item to NOT_DOWNLOAD with an empty
     * full_highly_path, deleting its file first. Other statuses and a missing row change nothing,
     * but the MUSIC_DELETE broadcast with MUSIC_ID is sent in every case.
     */
    public static void deleteDownload(Context context, int musicId)
    {
        Logger.verbose("MarketMusicControl", "deleteDownload()");
        boolean hasFile = false;
        Uri uri = ContentUris.withAppendedId(MarketMusicInfo.CONTENT_URI, musicId);
        ContentResolver contentresolver = context.getContentResolver();
        MarketMusicInfo marketmusicinfo = MarketMusicInfo.fromUriResolver(contentresolver, uri);
        Intent intent = new Intent();
        intent.putExtra("MUSIC_ID", musicId);
        if (marketmusicinfo != null)
        {
            ContentValues contentvalues;
            // DOWNLOADING counts as having a file too, so an in-progress item's file is deleted as
            // well.
            if (marketmusicinfo.status.equals(MarketMusicInfo.MusicStatus.DOWNLOADED) || marketmusicinfo.status.equals(MarketMusicInfo.MusicStatus.DOWNLOADING))
                hasFile = true;
            if (hasFile)
            {
                String path = marketmusicinfo.fullHighlyPath;
                // An empty path skips the file deletion, but the row is still reset.
                if (!TextUtils.isEmpty(path))
                {
                    File file = new File(marketmusicinfo.fullHighlyPath);
                    file.delete();
                }
                contentvalues = new ContentValues();
                contentvalues.put("full_highly_path", "");
                contentvalues.put("music_status", MarketMusicInfo.MusicStatus.NOT_DOWNLOAD.toString());
                contentresolver.update(uri, contentvalues, null, null);
            } else
            if (marketmusicinfo.status.equals(MarketMusicInfo.MusicStatus.DOWNLOAD_FAILED))
            {
                String path = marketmusicinfo.fullHighlyPath;
                if (!TextUtils.isEmpty(path))
                {
                    File file = new File(marketmusicinfo.fullHighlyPath);
                    if (file.exists())
                    {
                        Logger.verbose("MyDownloadItem", "delete download template file.");
                        file.delete();
                    }
                    // Remove leftover partial files named "<file>_..."
                    String baseName = file.getName();
                    // Files in the same folder are matched by name prefix. For song.mp3, a
                    // non-empty song.mp3_1 is deleted, while a zero-length song.mp3_2 is kept.
                    File files[] = file.getParentFile().listFiles();
                    for (int j = 0; j < files.length; j++)
                    {
                        String name = files[j].getName();
                        if (name != null && files[j].length() > 0L && name.startsWith((new StringBuilder()).append(baseName).append("_").toString()))
                            files[j].delete();
                    }

                }
                contentvalues = new ContentValues();
                contentvalues.put("full_highly_path", "");
                contentvalues.put("music_status", MarketMusicInfo.MusicStatus.NOT_DOWNLOAD.toString());
                contentresolver.update(uri, contentvalues, null, null);
            }
        }
        intent.setAction("com.telvefen.ddmusic.music.MUSIC_DELETE");
        context.sendBroadcast(intent);
    }
}
