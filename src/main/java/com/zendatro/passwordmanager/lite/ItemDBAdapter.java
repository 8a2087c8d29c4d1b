/*
 * Wraps the ItemMaster table of accounts, each linked to a category through Cat_Id, in a SQLite
 * database obtained from DBHelper. Callers build it with a Context, call open before any other
 * method and call close when finished. Inserts and updates build their values from string ids
 * parsed to ints. Reads return cursors sorted by Item_Name, and the count methods open and close
 * their own cursors.
 */
package com.zendatro.passwordmanager.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ItemDBAdapter
{
	// Database table
	public static final String DATABASE_TABLE = "ItemMaster";
	
	// Column indexes
	public static final int ITEM_ID		= 0;
	/**
	 * These indexes follow the column order that createContentValues writes and fetchRecord
	 * requests.
	 */
	public static final int CAT_ID		= 1;
	public static final int ITEM_NAME	= 2;
	public static final int USER_NAME	= 3;
	public static final int PASSWORD	= 4;
	public static final int WEB_URL		= 5;
	public static final int REMARK		= 6;

	// Column names
	public static final String KEY_ITEM_ID  = "Item_Id";
	public static final String KEY_CAT_ID   = "Cat_Id";
	public static final String KEY_ITEM_NAME= "Item_Name";
	public static final String KEY_USER_NAME= "User_Name";
	public static final String KEY_PASSWORD = "Password";
	public static final String KEY_WEB_URL  = "Web_Url";
	public static final String KEY_REMARK   = "Remark";

	private Context context = null;

	private SQLiteDatabase database;
	private DBHelper  dbHelper;

	public ItemDBAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns this so calls can be chained; every data method uses the database set here.
	 */
	public ItemDBAdapter open() throws SQLException
	{
		dbHelper = new DBHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		dbHelper.close();
	}

	public boolean addRecord(String strItemId, String strCatId, String strItemName, String strUserName, String strPwd, String strWebUrl, String strRemark)
	{
		ContentValues initialValues = createContentValues(strItemId, strCatId, strItemName, strUserName, strPwd, strWebUrl, strRemark);
		// insert returns the new row id, or -1 on failure, so a successful insert gives true.
		return database.insert(DATABASE_TABLE, null, initialValues) > 0;
	}

	public boolean updateRecord(String strItemId, String strCatId, String strItemName, String strUserName, String strPwd, String strWebUrl, String strRemark)
	{
		ContentValues updateValues = createContentValues(strItemId, strCatId, strItemName, strUserName, strPwd, strWebUrl, strRemark);
	
		// The row is matched by Item_Id, and the id is also written again from the values. If no
		// row matches, the result is false.
		return database.update(DATABASE_TABLE, updateValues, KEY_ITEM_ID + "=" + strItemId, null) > 0;
	}

	public boolean deleteRecord(int iRowId)
	{
		return database.delete(DATABASE_TABLE, KEY_ITEM_ID + "=" + iRowId, null) > 0;
	}
	
	public boolean deleteAllRecords(int iCatId)
	{
		// Removes every item of one category and returns false if it had none; HomeActivity calls
		// this before deleting the category itself.
		return database.delete(DATABASE_TABLE, KEY_CAT_ID + "=" + iCatId, null) > 0;
	}
	
	public int getRecordCount()
	{
		// Counting loads a full cursor and closes it right away.
		Cursor mCursor = fetchAllRecords("");
		
		int iCnt = mCursor.getCount();
		mCursor.close();
		return iCnt;
	}
	
	public int getRecordCount(int iCatId)
	{
		Cursor mCursor = fetchAllRecords(KEY_CAT_ID + "=" + iCatId);
		
		int iCnt = mCursor.getCount();
		mCursor.close();
		return iCnt;
	}
	
	public Cursor fetchAllRecords(String strWhereClause)
	{
		// An empty string means no WHERE clause, so every row comes back; any other string is used
		// as the clause exactly as given.
		if( strWhereClause.length() != 0 )
		{
			return database.query(DATABASE_TABLE, null, strWhereClause, null, null, null, KEY_ITEM_NAME + " ASC");
		}
		else
		{
			return database.query(DATABASE_TABLE, null,	null, null, null, null, KEY_ITEM_NAME + " ASC");				
		}
	}

	public Cursor fetchRecord(int iRowId) throws SQLException
	{
		return database.query(DATABASE_TABLE, new String[] {
				KEY_ITEM_ID,
				KEY_CAT_ID,
				KEY_ITEM_NAME,
				KEY_USER_NAME,
				KEY_PASSWORD,
				KEY_WEB_URL,
				KEY_REMARK
			},
			KEY_ITEM_ID + "=" + iRowId, null, null, null, null);
	}

	private ContentValues createContentValues(String strItemId, String strCatId, String strItemName, String strUserName, String strPwd, String strWebUrl, String strRemark)
	{
		// Both ids must be numeric text; otherwise parseInt throws NumberFormatException before
		// any values are built.
		int iItemId = Integer.parseInt(strItemId);
		int iCatId = Integer.parseInt(strCatId);
		
		ContentValues values = new ContentValues();
		
		values.put(KEY_ITEM_ID, iItemId);
		values.put(KEY_CAT_ID, iCatId);
		values.put(KEY_ITEM_NAME, strItemName);
		values.put(KEY_USER_NAME, strUserName);
		values.put(KEY_PASSWORD, strPwd);
		values.put(KEY_WEB_URL, strWebUrl);
		values.put(KEY_REMARK, strRemark);

		return values;
	}

}
