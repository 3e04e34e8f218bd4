/*
 * Stores search words in the SQLite table search_word_info, all under type "1", and reads them
 * back newest first.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchWordDao {

	/**
	 * Creates the table with an autoincrement _id, and queryWords uses the order of that column as
	 * insertion order.
	 */
	public static final void createTable(SQLiteDatabase db) {
		StringBuilder s = new StringBuilder();

		s.append("_id").append(" integer primary key autoincrement,");
		s.append("search_word_type").append(" TEXT, ");
		s.append("search_word").append(" TEXT ");

		db.execSQL(String.format("CREATE TABLE %s (%s);", "search_word_info", s
				.toString()));

	}

	public ContentValues toContentValues(SearchWord entity) {
		ContentValues values = new ContentValues();
		
			values.put("search_word_type", "1");
			values.put("search_word", entity.payload);

		return values;
	}

	/**
	 * Inserts only when no row with type "1" and the same word exists, so repeating a search keeps
	 * a single row.
	 */
	public void insertIfAbsent(SearchWord entity, SQLiteDatabase db) {
		Cursor c = db.query("search_word_info", null,
				"search_word_type = ? and search_word = ? ", new String[]{ "1", entity.payload}, 
				null, null, null);
		//判断有没有搜索词条
		if(c != null && c.getCount()==0){
			
			db.insert("search_word_info", null, toContentValues(entity));
		}
		if(c != null){
			c.close();
		}
		
	}
	/**
	 * Returns every type "1" word by descending _id, so the newest insert comes first. When there
	 * are no rows, the list is empty.
	 */
	public List queryWords(SearchWord entity, SQLiteDatabase db) {
		List keyList = new ArrayList();
		String sql = "select search_word_info.* from search_word_info where search_word_type = ?  order by _id desc;";
		Cursor c = db.rawQuery(sql, new String[]{"1"});
		if(c != null && c.getCount() != 0){
			c.moveToFirst();
			do{
				keyList.add(c.getString(c.getColumnIndexOrThrow("search_word")));
			}while(c.moveToNext());
		}
		c.close();
		return keyList;
	}

   
}
