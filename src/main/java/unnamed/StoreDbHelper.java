/*
 * Opens ddmusic.db at version 1 and defines its schema. onCreate creates the store, music, user
 * and rule tables with raw SQL, lets several DAO classes add their own tables, and then inserts a
 * default "all music" playlist. onUpgrade drops every table it names and calls onCreate again
 * inside one transaction. The constructor sets StoreDatabase.appContext, which onCreate reads for
 * the playlist name.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvefen.ddmusic.R;

public class StoreDbHelper extends SQLiteOpenHelper {

	public StoreDbHelper(Context context) {
		super(context, "ddmusic.db", null, 1);
		// This static is overwritten by each new helper, and onCreate depends on it being set
		// before the database is first opened.
		StoreDatabase.appContext = context;
	}


	/**
	 * 创建数据库表
	 */
	public void onCreate(SQLiteDatabase database) {
		Logger.info("DDStoreDatabase", "onCreate()");
		// Locking on the database object serializes this block with onUpgrade's block on the same
		// object.
		synchronized (database) {

			// IF NOT EXISTS lets onCreate run again, from onUpgrade, without failing on tables
			// that still exist.
			database.execSQL("CREATE TABLE IF NOT EXISTS category_info(id text primary key, category_icon_url text, "
					+ "category_icon_path text, category_name text, new_add_app_names text, "
					+ "app_count integer, category_flag integer, sort integer, need_update integer default 0);");

			database.execSQL("CREATE TABLE IF NOT EXISTS category_map_info(_id integer primary key autoincrement, "
					+ "id text, name text, parent_id text,need_update integer default 0);");

			// download_info has no primary key, so duplicate rows are accepted.
			database.execSQL("CREATE TABLE IF NOT EXISTS download_info(pid integer , app_name text, apk_url text, download_start_time long, "
					+ "download_pending_time long, download_size long, total_size long, apk_path text, "
					+ "save_dir text, status integer, type text);");

			database.execSQL("CREATE TABLE IF NOT EXISTS search_tags_info(tag text,category text);");

			// 音乐
			database.execSQL("CREATE TABLE IF NOT EXISTS music_info(muisc_id integer, music_name text, music_size text, "
					+ "music_singer text, music_validate integer, music_price text, full_compress_playtime text, full_compress_size text, "
					+ "full_compress_url text, full_compress_path text, full_common_playtime text, full_common_size text, "
					+ "full_common_url text, full_common_path text, full_highly_playtime text, full_highly_size text, "
					+ "full_highly_url text, full_highly_path text, music_status text);");

			// 收藏音乐
			database.execSQL("CREATE TABLE IF NOT EXISTS music_collect(id integer default 0, muisc_id integer,"
					+ "flag integer, cancel integer);");

			// 用户
			database.execSQL("CREATE TABLE IF NOT EXISTS userInfo(imsi integer primary key, nickname text default '', username_type integer, "
					+ "userportrait_number text default '', portrait_url text default '', portrait_path text default '', "
					+ "sex text default '', birthday text default '', region text default '', "
					+ "career text default '', income text default '', first_login_time text default '', "
					+ "last_logout_time text default '', online_totaltime text default '', download_apps integer default 0, "
					+ "user_grade integer, user_score integer default 0, phone_os_version text default '', "
					+ "phone_manufacturer text default '', phone_model text default '', phone_id text default '', "
					+ "is_update integer default 0);");

			// 头像表
			database.execSQL("CREATE TABLE IF NOT EXISTS portrait_map_info(portrait_number text, portrait_name text);");

			// 用户上下线记录表
			database.execSQL("CREATE TABLE IF NOT EXISTS userRecordInfo(_id integer primary key autoincrement, userid integer, "
					+ "login_time text, logout_time text, location text);");

			// 积分规则表
			database.execSQL("CREATE TABLE IF NOT EXISTS score_rule_info(edition integer default 0, collect integer default 0, "
					+ "recommend integer default 0, commentary integer default 0, mark integer default 0, "
					+ "Commentary2 integer default 0, impeach integer default 0, download integer default 0);");

			// 用户等级表
			database.execSQL("CREATE TABLE IF NOT EXISTS user_grade_info(level integer, scale integer, desc text, "
					+ "grade_url text,grade_path text);");
			
			MusicTable.createTable(database);
			MusicScanDao.createTable(database);
			
			// The playlist table must exist before the default playlist is inserted at the end of
			// this method.
			MusicListDao.createTable(database);
			
			

			// 搜索记录和出词表  

			SearchWordDao.createTable(database); 
			
			DatabaseTables.createCategoryTable(database);
			
			DatabaseTables.createCategoryMapTable(database);
			DatabaseTables.createRingtoneTable(database);
			
			// 创建默认歌单
			MusicListDao.insert(database, new PlaylistInfo(1, StoreDatabase.appContext.getString(R.string.MusicAll), 0));
		}
	}

	/**
	 * 数据库版本升级
	 */
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Logger.verbose("DDStoreDatabase", "upgrade database file.");
		// Only a rise in version is handled here; SQLiteOpenHelper's default onDowngrade throws
		// for a lower version.
		if (oldVersion < newVersion) {
			synchronized (database) { 
				// Drops and recreation are atomic: on SQLException nothing is marked successful,
				// so endTransaction rolls back.
				database.beginTransaction();
				try {
					if (oldVersion != newVersion) {

						Logger.warn("DDStoreDatabase", "Destroying all old data.");
						// Because onCreate uses IF NOT EXISTS, any of its tables left out of this
						// drop list would keep its old columns after an upgrade.
						database.execSQL("DROP TABLE IF EXISTS category_info;"); 
						database.execSQL("DROP TABLE IF EXISTS category_map_info;");   
						database.execSQL("DROP TABLE IF EXISTS download_info;"); 
						database.execSQL("DROP TABLE IF EXISTS search_tags_info;"); 
						database.execSQL("DROP TABLE IF EXISTS music_info;"); 
						database.execSQL("DROP TABLE IF EXISTS music_collect;");

						database.execSQL("DROP TABLE IF EXISTS userInfo;"); 
						database.execSQL("DROP TABLE IF EXISTS portrait_map_info;");

						database.execSQL("DROP TABLE IF EXISTS userRecordInfo;");

						database.execSQL("DROP TABLE IF EXISTS score_rule_info;");

						database.execSQL("DROP TABLE IF EXISTS user_grade_info;");

						database.execSQL("DROP TABLE IF EXISTS search_word_info;");
						database.execSQL("DROP TABLE IF EXISTS music_scan;");
						database.execSQL("DROP TABLE IF EXISTS music_all;");
						database.execSQL("DROP TABLE IF EXISTS music_list;");
						database.execSQL("DROP TABLE IF EXISTS ringtone_category_info;");
						database.execSQL("DROP TABLE IF EXISTS ringtone_category_map_info;");
						database.execSQL("DROP TABLE IF EXISTS ringtone_info;");
					}
					// Recreating also inserts the default playlist again, into the now-empty
					// playlist table.
					onCreate(database);
					database.setTransactionSuccessful();
				} catch (SQLException e) {
					Logger.error("DDStoreDatabase", "Update DB failed." + e.toString());
					// Rethrown so the failure reaches whoever opened the database instead of
					// leaving it half-upgraded.
					throw e;
				} finally {
					database.endTransaction();
				}
			}
		}

	}

}
