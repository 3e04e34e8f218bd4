/*
 * Opens download.db at schema version 1 for a DownloadProvider, letting DownloadInfo.createTable
 * define the table. An upgrade to a newer version drops the downloads table and recreates it
 * empty, so old rows are lost.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvefen.ddmusic.download.DownloadInfo;
import com.telvefen.ddmusic.download.DownloadProvider;

public class DownloadDbHelper extends SQLiteOpenHelper {
    final DownloadProvider provider;

    public DownloadDbHelper(DownloadProvider downloadProvider,
            Context context) {
        super(context, "download.db", null,
                1);
        provider = downloadProvider;
    }

    public void onCreate(SQLiteDatabase database) {
        Logger.verbose("DownloadProvider", "create database file.");
        DownloadInfo.createTable(database);
    }

    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
            int newVersion) {
        Logger.verbose("DownloadProvider", "upgrade database file.");
        if (oldVersion < newVersion) {
            // Dropping and recreating run in one transaction; a SQLException is logged and
            // swallowed, and without setTransactionSuccessful endTransaction rolls back, leaving
            // the old table in place.
            sqlitedatabase.beginTransaction();
            try {
                if (oldVersion != newVersion) {
                    Logger.warn("DownloadProvider", "Destroying all old data.");
                    sqlitedatabase.execSQL("DROP TABLE IF EXISTS downloads");
                }
                onCreate(sqlitedatabase);
                sqlitedatabase.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger.error("DownloadProvider", "Update DB failed." + e);
            } finally {
                sqlitedatabase.endTransaction();
            }
            
        }
    }
}
