/*
 * Stores and reads second-level page list items in second_page_list, grouped by a menu id string.
 * Every method first calls getDb on the shared DBHelper, so a closed connection is reopened before
 * its db field is used. Items are written one insert per row and read back by menu id into new
 * ContentModel objects. They are removed either by menu id or by dropping and recreating the whole
 * table.
 */
package com.k168.futurenetwork.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.k168.futurenetwork.model.ContentModel;

import java.util.ArrayList;

/**
 * 二级页面列表表存操作帮助类
 * 
 * 
 */
public class SecondPageDBHelper {

	/**
	 * 数据库操作实例
	 */
	private DBHelper dbHelper;

	/**
	 * 构造方法得到数据库实例
	 * 
	 * @param context
	 */
	public SecondPageDBHelper(Context context) {
		dbHelper = DBHelper.getInstance(context);
		if(!dbHelper.db.isOpen()){
			dbHelper.open();
		}
	}

	/**
	 * 插入多条列表数据
	 * 
	 * @param contentModels
	 * @param menuId
	 */
	public void insertAll(ArrayList<ContentModel> contentModels, String menuId) {
		// Each item is a separate insert with no shared transaction, and an item passed twice is
		// stored twice, since only _id is unique.
		for (ContentModel cm : contentModels) {
			insert(cm, menuId);
		}
	}

	/**
	 * 插入一条列表数据
	 * 
	 * @param contentModel
	 * @param menuId
	 * @return
	 */
	public long insert(ContentModel contentModel, String menuId) {
		dbHelper.getDb();
		ContentValues newValues = new ContentValues();
		newValues.put(DatabaseContract.SecondPageListTable.COLUMN_NAME_MENU_ID, menuId);
		newValues.put(DatabaseContract.SecondPageListTable.COLUMN_NAME_SUMMARY, contentModel.getSUMMARY());
		newValues.put(DatabaseContract.SecondPageListTable.COLUMN_NAME_URL, contentModel.getURL());
		newValues.put(DatabaseContract.SecondPageListTable.COLUMN_NAME_THEME_PIC, contentModel.getTHEME_PIC());
		newValues.put(DatabaseContract.SecondPageListTable.COLUMN_NAME_TITLE, contentModel.getTITLE());
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return dbHelper.db.insert(DatabaseContract.SecondPageListTable.TABLE_NAME, null, newValues);
	}

	/**
	 * 根据menu_id删除纪录
	 * 
	 * @param menu_id
	 * @return
	 */
	public long delete(String menu_id) {
		dbHelper.getDb();
		// Returns the number of rows removed, which is 0 when no row has this menu id.
		return dbHelper.db.delete(DatabaseContract.SecondPageListTable.TABLE_NAME,
				DatabaseContract.SecondPageListTable.COLUMN_NAME_MENU_ID + " = ?", new String[] { menu_id });
	}

	/**
	 * 根据menu_id获得列表数据
	 * 
	 * @param menuId
	 * @return
	 */
	public ArrayList<ContentModel> getSecondPageListAll(String menuId) {
		dbHelper.getDb();
		// A null menu id returns an empty list without running a query.
		if (menuId == null) {
			return new ArrayList<ContentModel>();
		}
		String sql = "select * from " + DatabaseContract.SecondPageListTable.TABLE_NAME + " where "
				+ DatabaseContract.SecondPageListTable.COLUMN_NAME_MENU_ID + " = ?";
		// The id is bound as a parameter rather than concatenated into the SQL.
		Cursor c = dbHelper.db.rawQuery(sql, new String[] { menuId });
		ArrayList<ContentModel> contentModelList = new ArrayList<ContentModel>();
		while (c.moveToNext()) {
			// summary text 概述
			String summary = c.getString(c.getColumnIndex(DatabaseContract.SecondPageListTable.COLUMN_NAME_SUMMARY));
			// url text 链接
			String url = c.getString(c.getColumnIndex(DatabaseContract.SecondPageListTable.COLUMN_NAME_URL));
			// theme_pic text 图片
			String theme_pic = c.getString(c.getColumnIndex(DatabaseContract.SecondPageListTable.COLUMN_NAME_THEME_PIC));
			// title text 标题
			String title = c.getString(c.getColumnIndex(DatabaseContract.SecondPageListTable.COLUMN_NAME_TITLE));

			ContentModel contentModel = new ContentModel();
			// The menu id is set from the argument rather than read from the cursor, and _id is
			// not copied into the model.
			contentModel.setMENU_ID(menuId);
			contentModel.setSUMMARY(summary);
			contentModel.setURL(url);
			contentModel.setTHEME_PIC(theme_pic);
			contentModel.setTITLE(title);

			contentModelList.add(contentModel);
		}
		// The cursor is closed only after every row has been copied into the list.
		c.close();
		return contentModelList;
	}

	/**
	 * 清空表
	 */
	public void truncateTable() {
		dbHelper.getDb();
		// Dropping and then recreating the table leaves it empty with the schema from
		// CREATE_TABLE.
		dbHelper.db.execSQL(DatabaseContract.SecondPageListTable.DROP_TABLE);
		dbHelper.db.execSQL(DatabaseContract.SecondPageListTable.CREATE_TABLE);
	}

}
