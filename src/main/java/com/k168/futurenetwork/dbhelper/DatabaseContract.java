/*
 * Holds the database file name, the schema version, and the names and SQL of the second_page_list
 * table. DBHelper and SecondPageDBHelper share these strings, so both use the same schema, and
 * neither holder class can be instantiated.
 */
package com.k168.futurenetwork.dbhelper;

import android.provider.BaseColumns;

public class DatabaseContract {

	public static final String MARKET_DB_NAME = "future_net_work.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with an older
	 * version.
	 */
	public static final int DATABASE_VERSION = 1;

	private DatabaseContract() {
	}

	public static abstract class SecondPageListTable implements BaseColumns {
		public static final String TABLE_NAME = "second_page_list";
		public static final String COLUMN_NAME_MENU_ID = "menu_id";
		public static final String COLUMN_NAME_SUMMARY = "summary";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_THEME_PIC = "theme_pic";
		public static final String COLUMN_NAME_TITLE = "title";
		/**
		 * Produces the columns _id (auto-increment key), menu_id (required), and summary, url,
		 * theme_pic and title, all nullable. IF NOT EXISTS lets it run against an existing table
		 * without error.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + _ID
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME_MENU_ID
				+ " TEXT NOT NULL, " + COLUMN_NAME_SUMMARY
				+ " TEXT , " + COLUMN_NAME_URL
				+ " TEXT , " + COLUMN_NAME_THEME_PIC
				+ " TEXT , " + COLUMN_NAME_TITLE + " TEXT " + " )";
		public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

		private SecondPageListTable() {
		}
	}
	
	
}
