/*
 * Maps the app's user, category, music, collection, score-rule, grade, search-tag and portrait
 * records to and from SQLite tables opened through a StoreDbHelper. Each entity has a method that
 * builds ContentValues for insert or update and a method that fills an object from a cursor, and
 * the two must use the same column names. Every query goes through the shared db field, which only
 * getWritableDb sets, so getWritableDb must run before any other query method. saveCategoryInfo
 * calls it itself and closes the helper at its end. Several save methods replace a table's rows
 * with the given list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StoreDatabase {
	private static final String TAG = "DDStoreDatabase";
	private StoreDbHelper dbHelper;
	/**
	 * Set only by getWritableDb and read by every query method; it is null until that call and
	 * still holds the closed handle after close().
	 */
	private SQLiteDatabase db;
	public static Context appContext;

	/**
	 * Only creates the helper; no database is opened until getWritableDb is called.
	 */
	public StoreDatabase(Context context) {
        Logger.info(TAG, "DDStoreDatabase()");
        dbHelper = new StoreDbHelper(context);
    }
	
	/**
	 * Builds a full userInfo row for both saveUserInfo's insert and updateUserInfo; the column
	 * list must match what getUserInfo reads back.
	 */
	private ContentValues userToValues(UserInfo user) {
        ContentValues values = new ContentValues();
        
        values.put("imsi", user.imsi);
        values.put("nickname", user.nickname);
        values.put("username_type", user.usernameType);
        values.put("userportrait_number", user.portraitNumber);
        values.put("portrait_url", user.portraitUrl);
        values.put("portrait_path", user.portraitPath);
        
        values.put("sex", user.sex);
        values.put("birthday", user.birthday);
        values.put("region", user.region);
        values.put("career", user.career);
        values.put("income", user.income);
        values.put("first_login_time", user.firstLoginTime);
        values.put("last_logout_time", user.lastLogoutTime);
        values.put("online_totaltime", user.onlineTotalTime);
        values.put("download_apps", user.downloadAmount);
        values.put("user_grade", user.grade);
        values.put("user_score", user.score);
        values.put("phone_os_version", user.phoneOsVersion);
        values.put("phone_manufacturer", user.phoneManufacturer);
        values.put("phone_model", user.phoneModel);
        values.put("phone_id", user.phoneId);
        values.put("is_update", user.isUpdate);
        
        return values;
    }
	
	/**
	 * Returns the index of the first element strictly greater than scale, or len when none is. An
	 * equal element does not count: with 0, 100, 300 and scale 100 the result is 2. Returns -1 only
	 * when len is negative.
	 */
	public int indexOfFirstGreater(ArrayList scales, int len, int scale){
    	int i;
    	for (i = 0; i < len; i++) {
    		// The cast requires scales to hold Integers, as getUserGradeDesc fills it; only
    		// strictly greater elements stop the loop.
    		if (scale < (Integer)scales.get(i)) {
    			break;
    		}
    	}
    	// The loop leaves i between 0 and len, so this branch is taken whenever len is at least 0.
    	if(i <= len)
    	{
    		return i;
    	}
    	else
    	{
    		return -1;
    	}
    }

    /**
     * The column names match readMusicCollect, and musicId goes to muisc_id, the column every
     * music_collect lookup filters on.
     */
    public ContentValues collectToValues(MusicCollect record) {
        ContentValues values = new ContentValues();
        
        values.put("id", record.id);
        values.put("muisc_id", record.musicId);
        values.put("flag", record.flag);
        values.put("cancel", record.cancel);
        
        return values;
    }
    
    /**
     * One category_map_info row: id is the child id, filed under the parent id, with its name and
     * need_update.
     */
    public ContentValues categoryMapToValues(CategoryMapInfo entry) {
        ContentValues values = new ContentValues();
        
        values.put("id", entry.id);
        values.put("name", entry.name);
        values.put("parent_id", entry.parentId);
        values.put("need_update", entry.needUpdate);
        
        return values;
    }

    /**
     * Each MusicItem field goes to the category column at the same place in readCategoryInfo, e.g.
     * name into category_icon_url and path into category_name; a change here needs the same change
     * there.
     */
    public ContentValues categoryToValues(MusicItem category) {
        ContentValues values = new ContentValues();
        
        values.put("id", category.id);
        values.put("category_icon_url", category.name);
        values.put("category_icon_path", category.album);
        values.put("category_name", category.path);
        values.put("new_add_app_names", category.remark);
        values.put("app_count", category.size);
        values.put("sort", category.duration);
        values.put("category_flag", category.bitrate);
        values.put("need_update", category.trackNumber);

        
        return values;
    }

    /**
     * Writes one music_info row keyed by muisc_id, with three tiers (compress, common, highly)
     * that each have a playtime, size, url and path. collectId and collectCancel are not stored;
     * they come only from music_collect joins.
     */
    public ContentValues musicToValues(OnlineMusicInfo music) {
        ContentValues values = new ContentValues();
        
        values.put("muisc_id", music.musicId);
        values.put("music_name", music.name);
        values.put("music_singer", music.singer);
        values.put("music_validate", music.validate);
        values.put("music_price", music.price);
        values.put("full_compress_playtime", music.compressPlaytime);
        values.put("full_compress_size", music.compressSize);
        values.put("full_compress_url", music.compressUrl);
        values.put("full_compress_path", music.compressPath);
        values.put("full_common_playtime", music.commonPlaytime);
        values.put("full_common_size", music.commonSize);
        values.put("full_common_url", music.commonUrl);
        values.put("full_common_path", music.commonPath);
        values.put("full_highly_playtime", music.highlyPlaytime);
        values.put("full_highly_size", music.highlySize);
        values.put("full_highly_url", music.highlyUrl);
        values.put("full_highly_path", music.highlyPath);
        values.put("music_status", music.status);
        
        return values;
    }

    /**
     * The helper returns its writable database, and this stores it in db; after close() it must be
     * called again before the other methods.
     */
    public SQLiteDatabase getWritableDb() {
    	db = dbHelper.getWritableDatabase();
    	return db ;
    }

    /**
     * Returns the first category_info row with this id, or null when none. Only category_info is
     * read, so readCategoryInfo leaves index at 0.
     */
    public MusicItem getCategoryInfo(String id) {
    	MusicItem category = new MusicItem();
    	String where = "id = ?";
    	String[] selectionArgs = {id};
        Cursor cursor = db.query("category_info", null, where, selectionArgs, null, null, null);

    	// The null result tells saveCategoryInfo to insert rather than update.
    	if(cursor.getCount() == 0){
    		cursor.close();
    		category = null;
    	}else{
    		cursor.moveToFirst();
    		readCategoryInfo(cursor, category);
    		cursor.close();
    	}
    	return category;
    }
    
    /**
     * begin and end are 1-based, inclusive positions among the parent's children, ordered by
     * category_map_info _id. The result is null, not an empty list, when the parent has no
     * children.
     */
    public ArrayList getSubCategoryInfoPage(String parent_id, int begin, int end){
    	Logger.debug("tkw", "getSubCategoryInfo()");
    	ArrayList result = new ArrayList();
    	String sql = "select category_info.*,category_map_info.parent_id from category_info,category_map_info"
    				 + " where category_map_info.parent_id = ? and "
    				 + " category_info.id == category_map_info.id"
    				 + " order by category_map_info._id"
    				 + " limit ?,?;";
    	// The offset is begin-1 and the count is end-begin+1: begin 1 and end 10 give LIMIT 0,10;
    	// begin 11 and end 20 give LIMIT 10,10.
    	String [] args = {parent_id,Integer.toString(begin-1),Integer.toString(end-begin+1)};
    	Cursor cursor = db.rawQuery(sql, args);
    	Logger.info("tkw", "cursor len = "+cursor.getCount());
    	if(cursor == null || cursor.getCount() == 0){
    		Logger.verbose(TAG, "parent_id is not exist!!!");
        	cursor.close();
        	result = null;
    	}else{
        	if (cursor.moveToFirst()) {
        		do {
        			MusicItem category = new MusicItem();
        			readCategoryInfo(cursor,category);
        			result.add(category);
        		}while (cursor.moveToNext());
        	}
        	cursor.close();
    	}
    	return result;
    }
    
    /**
     * The left outer join keeps the song even when it has no collect row; collect_id and
     * collect_cancel are then SQL null. Returns null when no music_info row has this muisc_id.
     */
    public OnlineMusicInfo getMusicInfo(int music_id) {
    	String sql;
    	OnlineMusicInfo music = new OnlineMusicInfo();
    	sql = "select music_info.*, " 
    					+ "music_collect.id as collect_id," 
    					+ "music_collect.cancel as collect_cancel "
    			+ "from music_info "

    		    + "left outer join "
    			+ "music_collect on ("
    			+ "music_collect.muisc_id = music_info.muisc_id"
    			+ ")"

    			+ "where music_info.muisc_id = ?";
    	String[] selectionArgs={Integer.toString(music_id)};
    	Cursor cursor = db.rawQuery(sql, selectionArgs);
    	if(cursor.getCount() == 0){
    		cursor.close();
    		music = null;
    	}else{
    		cursor.moveToFirst();
    		readMusicInfoWithCollect(cursor, music);
    		cursor.close();
    	}
    	return music;
    }
    
    /**
     * With isMusicId 1 the argument is a music id, and its collect rows are deleted. With any
     * other value it is a collect row id, and the row is kept but set to cancel 1, which hides it
     * from getCollectedMusicList and lists it in getMusicCollects(0). Nothing changes when no row
     * matches.
     */
    public void cancelMusicCollect(int id_music_id, int isMusicId){
    	String where;
		String[] selectionArgs = {Integer.toString(id_music_id)};
		Cursor cursor = null;
		if(isMusicId == 1){
		
		    where = "muisc_id= ?";

		    cursor = db.query("music_collect", null, where, selectionArgs, null, null, null);
		    if(cursor == null || cursor.getCount() == 0){
	    		if(cursor != null) cursor.close();
		    }else{
			
			cursor.moveToFirst();
			db.delete("music_collect", where, selectionArgs);
			
			cursor.close();
		    }}else{
			where = "id= ?";
			cursor = db.query("music_collect", null, where, selectionArgs, null, null, null);
		    if(cursor == null || cursor.getCount() == 0){
	    		if(cursor != null) cursor.close();
		    }else{
			cursor.moveToFirst();
			ContentValues values = new ContentValues();
			values.put("cancel", 1);
			db.update("music_collect", values, where, selectionArgs);
			cursor.close();
		    }
			
		}
	}
    
    /**
     * Reverses collectToValues; musicId is read from muisc_id. The column is
     * spelled muisc_id in every query here, and the spelling must stay the same everywhere.
     */
    public void readMusicCollect(Cursor cursor, MusicCollect record){
    	record.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    	record.musicId = cursor.getInt(cursor.getColumnIndexOrThrow("muisc_id"));
    	record.flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
    	record.cancel = cursor.getInt(cursor.getColumnIndexOrThrow("cancel"));
    }
    
    /**
     * Reads parent_id only when the cursor has it, as the join queries supply it. The
     * field-to-column mapping must match categoryToValues.
     */
    public void readCategoryInfo(Cursor cursor, MusicItem category){
		// parent_id comes only with the category_map_info join (getSubCategoryInfoPage); getCategoryInfo reads category_info alone.
		category.index = cursor.getColumnIndex("parent_id") < 0 ? 0 : cursor.getInt(cursor.getColumnIndex("parent_id"));
		category.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		category.name = cursor.getString(cursor.getColumnIndexOrThrow("category_icon_url"));
		category.album = cursor.getString(cursor.getColumnIndexOrThrow("category_icon_path"));
		category.path = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
		category.remark = cursor.getString(cursor.getColumnIndexOrThrow("new_add_app_names"));
		category.size = cursor.getInt(cursor.getColumnIndexOrThrow("app_count"));
		category.duration = cursor.getInt(cursor.getColumnIndexOrThrow("sort"));
		category.bitrate = cursor.getInt(cursor.getColumnIndexOrThrow("category_flag"));
		category.trackNumber = cursor.getInt(cursor.getColumnIndexOrThrow("need_update"));

	}
    
    /**
     * Every music_info column must be in the cursor, because getColumnIndexOrThrow throws
     * IllegalArgumentException when one is missing; joined queries therefore select music_info.*.
     */
    public void readMusicInfo(Cursor cursor, OnlineMusicInfo music){
    	music.musicId = cursor.getInt(cursor.getColumnIndexOrThrow("muisc_id"));
    	music.name = cursor.getString(cursor.getColumnIndexOrThrow("music_name"));
    	music.singer = cursor.getString(cursor.getColumnIndexOrThrow("music_singer"));
    	music.validate = cursor.getInt(cursor.getColumnIndexOrThrow("music_validate"));
    	music.price = cursor.getString(cursor.getColumnIndexOrThrow("music_price"));
    	music.compressPlaytime = cursor.getString(cursor.getColumnIndexOrThrow("full_compress_playtime"));
    	music.compressSize = cursor.getString(cursor.getColumnIndexOrThrow("full_compress_size"));
    	music.compressUrl = cursor.getString(cursor.getColumnIndexOrThrow("full_compress_url"));
    	music.compressPath = cursor.getString(cursor.getColumnIndexOrThrow("full_compress_path"));

    	music.commonPlaytime = cursor.getString(cursor.getColumnIndexOrThrow("full_common_playtime"));
    	music.commonSize = cursor.getString(cursor.getColumnIndexOrThrow("full_common_size"));
    	music.commonUrl = cursor.getString(cursor.getColumnIndexOrThrow("full_common_url"));
    	music.commonPath = cursor.getString(cursor.getColumnIndexOrThrow("full_common_path"));
    	
    	music.highlyPlaytime = cursor.getString(cursor.getColumnIndexOrThrow("full_highly_playtime"));
    	music.highlySize = cursor.getString(cursor.getColumnIndexOrThrow("full_highly_size"));
    	music.highlyUrl = cursor.getString(cursor.getColumnIndexOrThrow("full_highly_url"));
    	music.highlyPath = cursor.getString(cursor.getColumnIndexOrThrow("full_highly_path"));
    	
    	music.status = cursor.getString(cursor.getColumnIndexOrThrow("music_status"));
    }
    
    /**
     * Removes only songs whose music_status is null, so songs with a status set survive. It works
     * on the passed database, not the db field.
     */
    public void clearMusicInfo(SQLiteDatabase db){
    	db.delete("music_info", "music_status is null", null);
    }

    /**
     * Upsert keyed by imsi: if a row with this imsi exists, updateUserInfo rewrites it, otherwise
     * a new row is inserted.
     */
    public void saveUserInfo(UserInfo user){
    	String where = "imsi = ? ";
		String[] selectionArgs = {user.imsi};
		Cursor cursor = db.query("userInfo", null, where, selectionArgs, null, null, null);
		if(cursor.getCount() != 0){
    		updateUserInfo(user);	
    	} else {
    		ContentValues values = this.userToValues(user);
    		db.insert("userInfo", null, values);
    	}
		cursor.close();
    }

    /**
     * Keeps exactly one row: all old rules are deleted before the new one is inserted, so
     * getScoreRule, which reads the first row, sees this one.
     */
    public void saveScoreRule(LoginUpdateInfo updateInfo){
    	Cursor cursor	=	db.query("score_rule_info", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0){
			db.delete("score_rule_info", null, null);
		}
		cursor.close();
    	ContentValues values = new ContentValues();
    	//定义  版本
    	values.put("edition", updateInfo.edition);
    	//定义  收藏
    	values.put("collect", updateInfo.collect);
    	//定义  推荐
    	values.put("recommend", updateInfo.recommend);
    	//定义  评论
    	values.put("commentary", updateInfo.commentary);
    	//定义  评分
    	values.put("mark", updateInfo.mark);
    	//定义 二次评论
    	values.put("Commentary2", updateInfo.secondCommentary);
    	//定义  举报
    	values.put("impeach", updateInfo.impeach);
    	//定义  下载
    	values.put("download", updateInfo.download);

		db.insert("score_rule_info", null, values);
    }
    
    
    /**
     * Each element must be an OnlineMusicInfo, or the cast throws ClassCastException. Each collect
     * row is inserted with flag 0 and cancel 0. The song goes into music_info only when no row
     * with its muisc_id exists, so song data already stored is never overwritten here.
     */
    public void syncMusicCollect(ArrayList collectRecords){
    	Logger.info("tkw", "insertSyncMusicCollectRecord()  collectRecords size = "+collectRecords.size());
		String where = null;
		//先把本地的收藏歌曲列表清空，然后完全用传入的歌曲列表填充。
		Cursor cursor = db.query("music_collect", null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			db.delete("music_collect", null, null);
		}
		cursor.close();
		int size = collectRecords.size();
		for(int i = 0; i < size; i++){
			OnlineMusicInfo record = (OnlineMusicInfo) collectRecords.get(i);
			ContentValues values = new ContentValues();
			//先在收藏信息表中插入收藏歌曲的信息
			values.put("id", record.collectId);
			values.put("muisc_id", record.musicId);
			values.put("flag", 0);
			values.put("cancel", 0);
			db.insert("music_collect", null, values);
			//查询本地是否有这个音乐的数据记录，如果没有那么还需要在音乐信息表中插入一条
			where = "muisc_id = ?";
			String[] musicArgs = {Integer.toString(record.musicId)};
			// This is checked once per record, so two records for the same song in one list still
			// insert music_info only once.
			Cursor infoCursor = db.query("music_info", null, where, musicArgs, null, null, null);
			if(infoCursor == null){
				
			}else if(infoCursor.getCount() == 0){
				values = musicToValues(record);
				db.insert("music_info", null, values);
			}
			if(infoCursor != null){
				infoCursor.close();
			}
			
		}
    }
    

    
    /**
     * Upserts each child category under parent_id. Known ids are updated in category_info. New ids
     * are inserted together with a category_map_info row linking them to parent_id; known ids get
     * no new map row. The method opens db itself and closes the helper when done, so getWritableDb
     * must be called again before further queries.
     */
    public void saveCategoryInfo(ArrayList categoryList, String parent_id){
    	Logger.info(TAG, "insertCategoryInfo()");
    	getWritableDb();
    	
    	long time = System.currentTimeMillis();
    	int count = categoryList.size();
    	try{
        	MusicItem category = null;
        	for(int i = 0; i < count; i++){
        		category = (MusicItem) categoryList.get(i);
        		//先去查询是否已经存在子类目的信息，如果存在，那么先执行更新操作，如果不存在，执行插入操作。
        		if(getCategoryInfo(category.id) != null){
        			ContentValues values = this.categoryToValues(category);
                	String where = "id = ?";
            		String[] selectionArgs = {category.id};
            		db.update("category_info", values, where, selectionArgs);
        		}else{
        			ContentValues values = this.categoryToValues(category);
            		Logger.info(TAG, "tkw item id = "+category.id);
        			db.insert("category_info", null, values);
        			CategoryMapInfo entry = new CategoryMapInfo();
        			entry.id = category.id;
        			entry.name = category.path;
        			entry.parentId = parent_id;
        			this.insertCategoryMap(entry);
        		}
        	}
        	//查询数据库中该父分类下的子分类，如果比此次传入的子分类多，那么将多余的数据删除掉。
        	ArrayList storedCategories = this.getSubCategoryInfosByParentId(parent_id);
        	if(storedCategories.size() > count){
        		//如果数据库中该父分类下的子分类数大于传入的子分类个数，那么多出来的部分应当删除掉。
        		for(int i = 0; i < storedCategories.size(); i++){
        			// contains compares through MusicItem.equals, so a stored child stays only if
        			// it equals one of the given items.
        			if(!categoryList.contains(storedCategories.get(i))){
        				String id = ((MusicItem)storedCategories.get(i)).id;
        				String where = "id = ?";
        				String[] selectionArgs = {id};
        				db.delete("category_info", where, selectionArgs);
        				// Map rows are matched by parent_id, which is the removed id with a or b
        				// appended; id 12 gives 12a and 12b.
        				String[] mapArgs = {id+"a", id+"b"};
        				where = "parent_id = ? or parent_id = ? ";
        				db.delete("category_map_info", where, mapArgs);
        			}
        		}
        	}
	}catch(Throwable t){
		throw t;
	}
		
    	close();
		// Integer division gives whole seconds: 2500 ms is logged as 2 s.
		time = (System.currentTimeMillis()-time)/1000;
		Logger.info(TAG, "insertCategoryInfo() total time = "+time+" s");
		
    }
    
    //保存用户头像编号对应url 信息
    public void savePortraitMap(List portraits){
		// Replaces the whole table. Each element is a UserInfo whose portraitNumber and
		// portraitUrl become portrait_number and portrait_name, the reverse of getPortraitList.
		Cursor cursor = db.query("portrait_map_info", null, null, null, null, null, null);
		Logger.debug("Database", "************cursor.getCount() = " +cursor.getCount());
		
		if(cursor.getCount() != 0) {
			db.delete("portrait_map_info", null, null);
		}
		cursor.close();
			
		for(int i = 0; i < portraits.size(); i++){
			
			String number = ((UserInfo) portraits.get(i)).portraitNumber;
			String portraitName = ((UserInfo) portraits.get(i)).portraitUrl;
			ContentValues values = new ContentValues();
			values.put("portrait_number", number);
			values.put("portrait_name", portraitName);
			db.insert("portrait_map_info", null, values);	
		}		
    }
    
    /**
     * No where clause is given, so every userInfo row receives these values; the count of changed
     * rows is returned.
     */
    public int updateUserInfo(UserInfo user){
    	ContentValues values = this.userToValues(user);
		int ret = db.update("userInfo", values, null,null);
		return ret;
    }
	
	/**
	 * Looks up by music id (record.musicId). If no row exists, the record is inserted and the new row
	 * id is returned. A cancelled row (cancel 1) is reactivated and the updated row count is
	 * returned. An active row returns -1.
	 */
	public long insertMusicCollect(MusicCollect record){
    	Logger.info("tkw", "insertMusicCollectRecord()");
    	// Any cancel value other than 1 counts as active and gives -1.
    	MusicCollect saved = getMusicCollectByMusicId(record.musicId);
    	if(saved == null){
    		ContentValues values = this.collectToValues(record);
        	return db.insert("music_collect", null, values);
    	}else if(saved.cancel == 1){
    		ContentValues values = new ContentValues();
    		values.put("cancel", 0);
    		String[] selectionArgs = {Integer.toString(saved.id)};
			String where = "id= ?";
			return db.update("music_collect", values, where, selectionArgs);
    	}else{
    		return -1;
    	}
    }
	
	/**
	 * Inserts without checking for an existing row, so callers check first (saveMusicList) or call
	 * it only for new categories (saveCategoryInfo). Returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails.
	 */
	public long insertCategoryMap(CategoryMapInfo entry){
		ContentValues values = this.categoryMapToValues(entry);
		return db.insert("category_map_info", null, values);
	}

    /**
     * Returns the first collect row for the music id, whether cancelled or not, or null when there
     * is none.
     */
    public MusicCollect getMusicCollectByMusicId(int musicId) {
		MusicCollect record = new MusicCollect();
		String where = "muisc_id = ?";
		String[] selectionArgs = {Integer.toString(musicId)};
		Cursor cursor = db.query("music_collect", null, where, selectionArgs, null, null, null);
        if(cursor == null || cursor.getCount() == 0){
        	cursor.close();
        	record = null;
        }else{
        	cursor.moveToFirst();
        	readMusicCollect(cursor, record);
			cursor.close();
		}
		return record;
	}
    
    /**
     * Unlike getSubCategoryInfoPage, this returns every child, ordered by sort descending, and an
     * empty list rather than null when there are none. The cursor carries parent_id, so
     * readCategoryInfo fills index.
     */
    public ArrayList getSubCategoryInfosByParentId(String parent_id){
    	ArrayList categories = new ArrayList();
    	String where = "category_info.id == category_map_info.id and "
					   +"category_map_info.parent_id = ?"+" order by "
					   +"category_info.sort desc";
    	String[] selectionArgs = {parent_id};
    	Cursor cursor = db.query("category_info,category_map_info", null, where, selectionArgs, null, null, null);
    	Logger.info(TAG, "getSubCategoryInfosByParentId() cursor's len = "+cursor.getCount());
    	if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
    		
    		// Loop through the cursor
    		do {
    			MusicItem category = new MusicItem();
    			readCategoryInfo(cursor,category);
    			categories.add(category);
    		}while (cursor.moveToNext());
    	}
    	cursor.close();
    	return categories;
	}

    /**
     * Pages the songs filed under category_id, where the map row id is the music id, as
     * saveMusicList writes it. begin and end follow the same 1-based, inclusive arithmetic as
     * getSubCategoryInfoPage, and the result is null when nothing matches. Here collect_id is the
     * collect row's muisc_id, whereas getMusicInfo takes its id.
     */
    public ArrayList getSubMusicInfoPage(String category_id, int begin, int end){
    	ArrayList songs = new ArrayList();
    	String sql;
    	sql = "select music_info.*,music_collect.muisc_id" 
    						+ " as collect_id,music_collect.cancel as collect_cancel "
    			+ "from music_info,category_map_info "
				  + "left outer join "
    			  +  "music_collect on (music_collect.muisc_id" 
    					+ " = music_info.muisc_id)"
    			+ "where category_map_info.parent_id = ? and "
    			+ " music_info.muisc_id == category_map_info.id"
    			           + " order by category_map_info._id limit ?,?";
    	
    	String[] selectionArgs={category_id,Integer.toString(begin-1),Integer.toString(end-begin+1)};
    	Cursor cursor = db.rawQuery(sql, selectionArgs);

    	if(cursor == null || cursor.getCount() == 0){
    		cursor.close();
    		songs = null;
    	}else{
    		if (cursor.moveToFirst()) {
    			// Loop through the cursor
    			do {
    				OnlineMusicInfo music_info = new OnlineMusicInfo();
    				readMusicInfoWithCollect(cursor,music_info);
    				songs.add(music_info);
    			}while (cursor.moveToNext());
    		}
    		cursor.close();
    	}

    	return songs;
	}
	
    /**
     * Closing the helper closes db as well.
     */
    public void close(){
    	dbHelper.close();
    }

    /**
     * Only for queries that alias collect_id and collect_cancel. Both are read as strings, and
     * both are null when the left join found no collect row.
     */
    public void readMusicInfoWithCollect(Cursor cursor, OnlineMusicInfo music){
    	readMusicInfo(cursor, music);

    	music.collectId  = cursor.getString(cursor.getColumnIndexOrThrow("collect_id"));
    	music.collectCancel  = cursor.getString(cursor.getColumnIndexOrThrow("collect_cancel"));
    }
    
    /**
     * Like clearMusicInfo, this uses the passed database rather than db.
     */
    public void clearCategoryMap(SQLiteDatabase db){
    	db.delete("category_map_info", null, null);
	}
    
    public void clearCategoryInfo(SQLiteDatabase db){
    	db.delete("category_info", null, null);
	}

	/**
	 * The category_id "-1" means no category: the song is only added to music_info when its
	 * muisc_id is absent. Otherwise a category_map_info row (id is the music id, parent_id is
	 * category_id) is added when that pair is missing, and only then is music_info checked and
	 * filled. An existing pair skips both steps, and existing music_info rows are never updated.
	 */
	public void saveMusicList(ArrayList musicList, String category_id){
		CategoryMapInfo entry = null;
		Cursor cursor = null;
		int size = musicList.size();
		Logger.debug(TAG, "music count = " + size);
		for(int i = 0; i < size; i++){
			entry = null;
			OnlineMusicInfo info = (OnlineMusicInfo) musicList.get(i);
			// Comparing from the literal means a null category_id takes the else branch instead of
			// throwing.
			if("-1".equals(category_id)){
				cursor = db.query("music_info", null, "muisc_id = ? ", new String[]{Integer.toString(info.musicId)}, null, null, null);
				if(cursor.getCount() == 0){
					ContentValues v = this.musicToValues(info);
					db.insert("music_info", null, v);
				}
				cursor.close();
			}else{
				String where = "id = ? and parent_id = ?";
				String[] selectionArgs = {Integer.toString(info.musicId), category_id};
				Logger.debug(TAG, "music_id = "+info.musicId+" , music_name = "+info.name+" , parentId = "+category_id);
				Logger.debug(TAG, "fullcommon_url = "+info.commonUrl);
				Logger.debug(TAG, "fullHighlyUrl = "+info.highlyUrl);
				cursor = db.query("category_map_info", null, where, selectionArgs, null, null, null);
				if(cursor.getCount() == 0){
					entry = new CategoryMapInfo();
					// The map id is the music id as text, so 42 becomes "42", the same form as the
					// Integer.toString argument in the lookup above.
					entry.id = "" + info.musicId;
					entry.name = info.name;
					entry.parentId = category_id;
					insertCategoryMap(entry);
					Cursor infoCursor = db.query("music_info", null, "muisc_id = ? ", new String[]{Integer.toString(info.musicId)}, null, null, null);
					if(infoCursor.getCount() == 0){
						ContentValues v = this.musicToValues(info);
                		db.insert("music_info", null, v);
					}
					infoCursor.close();
				}
				cursor.close();
			}
			
			
		}
	}
    
	/**
	 * Writes only the six profile columns and leaves the rest as they are. Like updateUserInfo, it
	 * has no where clause and changes every userInfo row.
	 */
	public int updateUserProfile(UserInfo user) {
		ContentValues values = new ContentValues();
    	values.put("nickname", user.nickname);
    	values.put("sex", user.sex);
    	values.put("birthday", user.birthday);
    	values.put("region", user.region);
    	values.put("career", user.career);
    	values.put("income", user.income);
		int ret = db.update("userInfo", values, null,null);
		return ret;
	}
	
	/**
	 * Unlike the other user updates, this one changes only the row whose imsi matches.
	 */
	public int updatePortrait(UserInfo user){
		ContentValues values = new ContentValues();
    	values.put("userportrait_number" , user.portraitNumber);
    	values.put("portrait_path" , user.portraitPath);
    	values.put("portrait_url" , user.portraitUrl);
		String where = "imsi = ?";
		String[] selectionArgs = {user.imsi};
		int ret = db.update("userInfo", values, where,selectionArgs);
		return ret;
	}

	/**
	 * Replaces one category's tags: when any are stored they are deleted first, then each given
	 * tag is inserted in list order. Elements must be Strings. The single ContentValues is cleared
	 * before each insert so no column carries over.
	 */
	public void saveSearchTags(ArrayList tags, String sort) {
		int length = tags.size();
		ArrayList oldTags = getSearchTags(sort);
		if(oldTags.size() != 0){
			String[] selectionArgs = {sort};
			String where = "category = ?";
			db.delete("search_tags_info", where, selectionArgs);
			ContentValues values = new ContentValues();
			for(int i = 0; i < length; i++){
				values.clear();
				values.put("tag", (String)tags.get(i));
				values.put("category", sort);
				db.insert("search_tags_info", null, values);
			}
		}else{
			ContentValues values = new ContentValues();
			for(int i = 0; i < length; i++){
				values.clear();
				values.put("tag", (String)tags.get(i));
				values.put("category", sort);
				db.insert("search_tags_info", null, values);
			}
		}
	}
	
	/**
	 * Replaces the whole table. Each grade keeps its level and its scale, which getUserGradeDesc
	 * sorts on.
	 */
	public void saveUserGrades(ArrayList userGradeList) {
		Cursor cursor = db.query("user_grade_info", null, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0){
			db.delete("user_grade_info", null, null);
		}
		cursor.close();
		
		UserGrade grade = null;
		int size = userGradeList.size();
		ContentValues values = new ContentValues();
		for(int i = 0; i < size; i++){
			grade = (UserGrade)userGradeList.get(i);
			values.clear();
			values.put("level", grade.level);
			values.put("scale", grade.scale);
			values.put("desc", grade.description);
			values.put("grade_url", grade.url);
			values.put("grade_path", grade.path);
			db.insert("user_grade_info", null, values);
		}
	}
	
	/**
	 * Returns the tag strings of one category, or an empty list when none; saveSearchTags uses its
	 * size to decide whether to delete first.
	 */
	public ArrayList getSearchTags(String sort) {
		ArrayList tags = new ArrayList();
		String[] selectionArgs = {sort};
		String where = "category = ?";
		Cursor cursor = db.query("search_tags_info", null, where, selectionArgs, null, null, null);
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			int columnIndex = 0;
			do{
				columnIndex = cursor.getColumnIndexOrThrow("tag");
				tags.add(cursor.getString(columnIndex));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return tags;
	}
	
	public void clearMusicCollect() {
		db.delete("music_collect", null, null);
	}

	/**
	 * The argument is matched against muisc_id, so every collect row of that song is removed.
	 */
	public void deleteMusicCollect(int idOfCollect) {
		String where = "muisc_id= ?";
		String[] selectionArgs = {Integer.toString(idOfCollect)};
		db.delete("music_collect", where, selectionArgs);
	}
	
	/**
	 * The inner join lists only songs with a collect row whose cancel is not 1, once per such row,
	 * with collect_id taken from the collect row's id. Returns an empty list, never null.
	 */
	public ArrayList getCollectedMusicList() {
		String collectTableString = "music_collect";
		String infoTableString = "music_info";
		ArrayList list = new ArrayList();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(infoTableString).append(".*,")
                .append(collectTableString).append(".").append("id").append(" collect_id,")
                .append(collectTableString).append(".").append("cancel").append(" collect_cancel")
                .append(" FROM ").append(infoTableString).append(",").append(collectTableString)
                .append(" WHERE ").append(infoTableString).append(".").append("muisc_id")
                .append(" = ").append(collectTableString).append(".").append("muisc_id")
                .append(" AND ").append(collectTableString).append(".").append("cancel")
                .append(" != ").append("1");

        Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			// Loop through the cursor
			OnlineMusicInfo music = null;
			do {
				music = new OnlineMusicInfo();
				readMusicInfoWithCollect(cursor, music);
				list.add(music);
			}while (cursor.moveToNext());
		}
        cursor.close();
		return list;
	}
	
	/**
	 * status 1 lists rows with flag 1; any other status lists rows with cancel 1. Returns an empty
	 * list when nothing matches.
	 */
	public ArrayList getMusicCollects(int status){
		MusicCollect record = null;
		ArrayList records = new ArrayList();
		Cursor cursor = null;
		String[] selectionArgs = {"1"};
		if(status == 1){
			cursor = db.query("music_collect", null, "flag = ? ", selectionArgs, null, null, null);
		}else{
			cursor = db.query("music_collect", null, "cancel = ? ", selectionArgs, null, null, null);
		}
		
		if(cursor == null || cursor.getCount() == 0){
			
		}else{
			cursor.moveToFirst();
			do{
				record = new MusicCollect();
				readMusicCollect(cursor, record);
				records.add(record);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return records;
	}
	
	/**
	 * Reads the first row, which saveScoreRule keeps as the only one, and returns the column named
	 * by ruleName. The name must be one of the eight column names, matched case-sensitively
	 * (Commentary2 is capitalised). Returns -1 when the table is empty or the name matches none.
	 */
	public int getScoreRule(String ruleName){
		int result = -1;
		Cursor cursor	=	db.query("score_rule_info", null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int columnIndex = 0;
	    	if(ruleName.equals("edition")){
	    		columnIndex = cursor.getColumnIndexOrThrow("edition");
				result = cursor.getInt(columnIndex);
				Logger.debug("pnr", "result"+result);
	    	}else if(ruleName.equals("collect")){
	    		columnIndex = cursor.getColumnIndexOrThrow("collect");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("recommend")){
	    		columnIndex = cursor.getColumnIndexOrThrow("recommend");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("commentary")){
	    		columnIndex = cursor.getColumnIndexOrThrow("commentary");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("mark")){
	    		columnIndex = cursor.getColumnIndexOrThrow("mark");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("Commentary2")){
	    		columnIndex = cursor.getColumnIndexOrThrow("Commentary2");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("impeach")){
	    		columnIndex = cursor.getColumnIndexOrThrow("impeach");
				result = cursor.getInt(columnIndex);
	    	}else if(ruleName.equals("download")){
	    		columnIndex = cursor.getColumnIndexOrThrow("download");
				result = cursor.getInt(columnIndex);
	    	}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Loads all scales in ascending order, finds the first scale above the given one with
	 * indexOfFirstGreater, and takes the grade just before it: the highest grade whose scale is at
	 * most the given scale. Only description and url are filled, and the result is null when the
	 * table is empty.
	 */
	public UserGrade getUserGradeDesc(int scale){
		UserGrade grade = new UserGrade();
		String sql;
		ArrayList scales = new ArrayList();
		int index = 0;
		Cursor cursor = null;
		//查出Scale表中所有体验值存到ArrayList中
		cursor = db.query("user_grade_info", null, null, null, null, null, "scale");
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int columnIndex = 0;
			do{
				columnIndex = cursor.getColumnIndexOrThrow("scale");
				scales.add(cursor.getInt(columnIndex)); 
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		index = this.indexOfFirstGreater(scales, scales.size(), scale);
		// With scales 0, 100 and 300, a scale of 150 or of 100 gives index 2 and LIMIT 1,1, which
		// is the 100 grade, and 500 gives index 3 and the 300 grade. A scale below the lowest
		// gives index 0, and LIMIT 0,1 still returns the lowest grade.
		if(index > 0){
			sql = "select * from user_grade_info order by scale limit " + (index-1) + ",1;";
		}else{
			sql = "select * from user_grade_info order by scale limit " + index + ",1;";
		}
		cursor = db.rawQuery(sql, null);
		if(cursor != null && cursor.getCount() > 0){
			Logger.debug("select ", " cursor1 length = " + cursor.getCount());
			cursor.moveToFirst();
			int columnIndex = 0;
			columnIndex = cursor.getColumnIndexOrThrow("desc");
			grade.description = cursor.getString(columnIndex);
			columnIndex = cursor.getColumnIndexOrThrow("grade_url");
			grade.url = cursor.getString(columnIndex);
			cursor.close();
		}else{
			if(cursor != null) cursor.close();
			grade = null;
		}
		return grade;
	}
	
	//获取portrait_map_info表中的所有内容。返回list。
	public List getPortraitList(){
		// Each UserInfo carries only portraitUrl, from portrait_name, and portraitNumber; its
		// other fields keep their defaults.
		List list = new ArrayList();
		Cursor cursor = db.query("portrait_map_info", null, null, null, null, null, null);
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			int columnIndex ;
			do{
				UserInfo user = new UserInfo();
				columnIndex = cursor.getColumnIndexOrThrow("portrait_name");
				user.portraitUrl = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndexOrThrow("portrait_number");
				user.portraitNumber = cursor.getString(columnIndex);
				list.add(user);
			}while(cursor.moveToNext());
			
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the first portrait_name for the number, or an empty string, not null, when none
	 * matches.
	 */
	public String getPortraitName(String number){
		String portraitName = "";
		String where = "portrait_number = ?";
		String[] selectionArgs = {number};
		Cursor cursor = db.query("portrait_map_info", null, where, selectionArgs, null, null, null);
		if(cursor.getCount() != 0) {
			cursor.moveToFirst();
			portraitName = cursor.getString(cursor.getColumnIndexOrThrow("portrait_name"));
		}
		cursor.close();
		return portraitName;
	}
	
	/**
	 * Never returns null: with no rows the UserInfo keeps its defaults. With several rows each one
	 * overwrites the fields, so the last row wins.
	 */
	public UserInfo getUserInfo(){
		UserInfo user = new UserInfo();
		Cursor cursor = db.query("userInfo", null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			do{
				user.imsi = cursor.getString(cursor.getColumnIndexOrThrow("imsi"));
				user.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
				user.usernameType = cursor.getInt(cursor.getColumnIndexOrThrow("username_type"));
				user.portraitNumber = cursor.getString(cursor.getColumnIndexOrThrow("userportrait_number"));
				user.portraitUrl = cursor.getString(cursor.getColumnIndexOrThrow("portrait_url"));
				user.portraitPath = cursor.getString(cursor.getColumnIndexOrThrow("portrait_path"));
				user.sex = cursor.getString(cursor.getColumnIndexOrThrow("sex"));
				user.birthday = cursor.getString(cursor.getColumnIndexOrThrow("birthday"));
				user.region = cursor.getString(cursor.getColumnIndexOrThrow("region"));
				user.career = cursor.getString(cursor.getColumnIndexOrThrow("career"));
				user.income = cursor.getString(cursor.getColumnIndexOrThrow("income"));
				user.firstLoginTime = cursor.getString(cursor.getColumnIndexOrThrow("first_login_time"));
				user.lastLogoutTime = cursor.getString(cursor.getColumnIndexOrThrow("last_logout_time"));
				user.onlineTotalTime = cursor.getString(cursor.getColumnIndexOrThrow("online_totaltime"));
				user.downloadAmount = cursor.getInt(cursor.getColumnIndexOrThrow("download_apps"));
				user.grade = cursor.getInt(cursor.getColumnIndexOrThrow("user_grade"));
				user.score = cursor.getInt(cursor.getColumnIndexOrThrow("user_score"));
				user.phoneOsVersion = cursor.getString(cursor.getColumnIndexOrThrow("phone_os_version"));
				user.phoneManufacturer = cursor.getString(cursor.getColumnIndexOrThrow("phone_manufacturer"));
				user.phoneModel = cursor.getString(cursor.getColumnIndexOrThrow("phone_model"));
				user.phoneId = cursor.getString(cursor.getColumnIndexOrThrow("phone_id"));
				user.isUpdate = cursor.getInt(cursor.getColumnIndexOrThrow("is_update"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return user;
	}
}
