/*
 * Static helpers that each build a column list with a StringBuilder and run one CREATE TABLE
 * statement on the given database, for the category, category map and ringtone tables. Every table
 * gets an autoincrement _id key before its data columns.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseTables {

	public static final void createCategoryTable(SQLiteDatabase db) {
		// Each column but the last ends in a comma, so a column added at the end must also add the
		// comma to the previous one. The statement has no IF NOT EXISTS, so a call on a database
		// that already has the table makes execSQL throw.
		StringBuilder builder = new StringBuilder();
		builder.append("_id integer primary key autoincrement, ");
		builder.append("id").append(" INTEGER, ");
		builder.append("category_name").append(" TEXT, ");
		builder.append("category_icon_url").append(" TEXT, ");
		builder.append("category_icon_path").append(" TEXT, ");
		builder.append("ringtone_count").append(" TEXT, ");
		builder.append("category_flag").append(" TEXT ");
		db.execSQL(String.format("CREATE TABLE %s (%s);",
				"ringtone_category_info", builder.toString()));
	}

	public static final void createCategoryMapTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("_id integer primary key autoincrement, ");
		builder.append("id").append(" INTEGER, ");
		builder.append("name").append(" TEXT, ");
		builder.append("parent_id").append(" TEXT, ");
		builder.append("need_update").append(" INTEGER ");
		db.execSQL(String.format("CREATE TABLE %s (%s);",
				"ringtone_category_map_info", builder.toString()));
	}

	public static final void createRingtoneTable(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("_id integer primary key autoincrement, ");
		builder.append("ringtone_id").append(" INTEGER, ");
		builder.append("ringtone_name").append(" TEXT, ");
		builder.append("ringtone_single").append(" TEXT, ");
		builder.append("ringtone_price").append(" TEXT, ");
		builder.append("ringtone_size").append(" TEXT, ");
		builder.append("ringtone_url").append(" TEXT, ");
		builder.append("ringtone_path").append(" TEXT, ");
		builder.append("ringtone_status").append(" TEXT, ");
		builder.append("ringtone_validate").append(" TEXT ");
		db.execSQL(String.format("CREATE TABLE %s (%s);",
				"ringtone_info", builder.toString()));
	}
}
