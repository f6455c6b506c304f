/*
 * Keeps one process-wide SQLiteDatabase, opened through a private SQLiteOpenHelper that creates
 * the second_page_list table on first use. getInstance builds the singleton with the Context from
 * its first call, and later calls ignore their argument. Before a query, callers use getDb or open
 * so the shared db field is reopened if it was closed.
 */
package com.k168.futurenetwork.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据类
 * 
 * 
 */
public class DBHelper {
	/**
	 * 上下文
	 */
	private Context con;

	/**
	 * 写入数据 sqlLiteHelper
	 */
	private SqlLiteHelper sqlHelper;

	private static DBHelper dbHelper;

	public SQLiteDatabase db;

	private DBHelper(Context context) {
		this.con = context;
		sqlHelper = new SqlLiteHelper(con);
		// If the first open throws, it is tried once more, and a second failure propagates out of
		// the constructor.
		try {
			db = sqlHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			con.getDatabasePath(DatabaseContract.MARKET_DB_NAME);
			db = sqlHelper.getWritableDatabase();
		}
	}

	/**
	 * Not synchronized, and the first caller's Context is the one kept.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ctx);
		}
		return dbHelper;
	}

	public DBHelper open() {
		db = sqlHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Reopens the database only when it is closed, then returns this so callers can reach db.
	 */
	public DBHelper getDb(){
		if(!db.isOpen()){
			open();
		}
		return this;
	}

	private class SqlLiteHelper extends SQLiteOpenHelper {

		public SqlLiteHelper(Context context) {
			super(context, DatabaseContract.MARKET_DB_NAME, null, DatabaseContract.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DatabaseContract.SecondPageListTable.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// TODO 判断版本号进行升级动作
			onCreate(db);
		}

	}

}
