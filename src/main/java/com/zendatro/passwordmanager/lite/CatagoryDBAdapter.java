/*
 * Data access for the CatMaster table created by DBHelper. open must be called before any query,
 * and it keeps a writable database from a new DBHelper until close. Ids arrive as strings and are
 * parsed to int, and names are checked for case-insensitive duplicates before insert. Every query
 * lists Cat_Id then Cat_Name, which the CAT_ID and CAT_NAME index constants mirror.
 */
package com.zendatro.passwordmanager.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class CatagoryDBAdapter {
	public static final String KEY_CAT_ID = "Cat_Id";
    public static final String KEY_CAT_NAME = "Cat_Name";
	public static final String DATABASE_TABLE = "CatMaster";

    /**
     * Column indexes into cursors from this class; they stay valid only while every query lists
     * KEY_CAT_ID first and KEY_CAT_NAME second.
     */
    public static final int CAT_ID = 0;
    public static final int CAT_NAME = 1;
	
	private Context context;
    private SQLiteDatabase database;
    private DBHelper dbHelper; 

    public CatagoryDBAdapter(Context context){
    	this.context = context;
    }

    public CatagoryDBAdapter open() throws SQLException {
    	dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
    	dbHelper.close();
    }
	
    /**
     * Returns false with a toast when a name equal to catName ignoring case exists. Otherwise it
     * returns true when insert gives a positive row id; insert returns -1 on failure, such as a
     * duplicate Cat_Id.
     */
    public boolean addRecord(String catId, String catName) {
    	boolean bRet = false;
    	
    	int recordCnt = getRecordCount(catName);
    	if(recordCnt > 0){
    		Toast.makeText(context, "Category already present.", Toast.LENGTH_LONG).show();
    	}else {    	
    		ContentValues initialValues = createContentValues(catId, catName);

    		bRet = (database.insert(DATABASE_TABLE, null, initialValues)>0)?true:false;
    	}
    	
    	return bRet;
    }

    /**
     * The row is matched by catId and the values set Cat_Id to the same number, so in effect only
     * the name changes. No duplicate-name check is made here.
     */
    public boolean updateRecord(String catId, String catName) {
    	boolean bRet = false;

    	ContentValues updateValues = createContentValues(catId, catName);
    	
    	bRet = (database.update(DATABASE_TABLE, updateValues, KEY_CAT_ID + "=" + catId, null)>0)?true:false;
    	
    	return bRet;
    }
	
    public boolean deleteRecord(int rowId) {
        // delete returns the number of rows removed, so false means no row had that id.
        return database.delete(DATABASE_TABLE, KEY_CAT_ID + "=" + rowId, null) > 0;
    }	
	
	/**
	 * Counts all rows by passing an empty filter to fetchAllRecords.
	 */
	public int getRecordCount(){
		int iCnt = 0;
		Cursor cur = fetchAllRecords("");
		iCnt = cur.getCount();
		cur.close();
		
		return iCnt;
	}

	public int getRecordCount(String strWhereClause){
		int iCnt = 0;
		
		Cursor cur = fetchAllRecords(strWhereClause);
		iCnt = cur.getCount();
		cur.close();
		
		return iCnt;
	}
	
	public Cursor fetchAllRecords(String strWhereClause) {
		Cursor Cat_Cursor;
    	// An empty string means no filter. Otherwise the argument is bound and compared to the
    	// name with collate nocase, so "Bank" and "bank" match.
    	if(strWhereClause.length()==0){
        	Cat_Cursor =  database.query(DATABASE_TABLE, new String[] {KEY_CAT_ID, KEY_CAT_NAME}, 
        		                  null, null, null, null, KEY_CAT_NAME + " ASC");    	
    	}else{
        	Cat_Cursor =  database.query(DATABASE_TABLE, new String[] {KEY_CAT_ID, KEY_CAT_NAME}, 
		                  KEY_CAT_NAME + " = ? collate nocase", new String[] {strWhereClause}, null, null, KEY_CAT_NAME + " ASC");    		
    	}
        
        return Cat_Cursor;
    }
	
	public Cursor fetchRecord(int rowId) throws SQLException {
		Cursor mCursor =

			database.query(DATABASE_TABLE, new String[] {KEY_CAT_ID,
				KEY_CAT_NAME}, KEY_CAT_ID + "=" + rowId, null, null, null, 
										null);
		return mCursor;
	}

	/**
	 * Returns an empty string when no row has catId.
	 */
	public String getCatagoryName(int catId) throws SQLException {
		String strCatagoryName = "";
		
		Cursor mCursor =
	        database.query(DATABASE_TABLE, new String[] {KEY_CAT_ID,
	        		KEY_CAT_NAME}, KEY_CAT_ID + "=" + catId, null, null, null, 
	        		null);

		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			strCatagoryName = mCursor.getString(CAT_NAME);
		}
		mCursor.close();
		
		return strCatagoryName;
	}
	
    private ContentValues createContentValues(String strCatId, String strCatName){
    	// parseInt throws NumberFormatException for an empty or non-numeric id.
    	int catId = Integer.parseInt(strCatId);
        ContentValues values = new ContentValues();
        values.put(KEY_CAT_ID, catId);
        values.put(KEY_CAT_NAME, strCatName);
		return values;
	}
}
