/*
 * Wraps the PwdMaster table, which holds one secret per numeric type: the master password, reset
 * PIN, registered phone number and security-question answers. open must be called before any other
 * method, since it creates the helper and the writable database that every query uses, and close
 * releases the helper. setPassword reads the current value through getPassword to choose between
 * insert and update. Lookups and deletes filter on the PwdType column.
 */
package com.zendatro.passwordmanager.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PwdDBAdapter {

    /**
     * Column positions within a row, in the same order as the KEY_ column names below.
     */
    public static final int PWD_TYPE = 0;
    public static final int PASSWORD = 1;
    public static final int IS_EXPR = 2;
    
    public static final String KEY_PWD_TYPE = "PwdType";
    public static final String KEY_PASSWORD = "Password";
    public static final String KEY_IS_EXPR = "IsPwdExpr";
    
    public static final String DATABASE_TABLE = "PwdMaster";
        
    private Context context;
    private SQLiteDatabase database;
        
    private DBHelper dbHelper;
    
    /**
     * Type codes stored in PwdType. Security-question answers start at QUE_1 and are offset by the
     * chosen question's index, so question index 2 uses code 6.
     */
    public class PasswordType{
    	public static final int MASTER_PWD			= 1;
    	public static final int RESET_PIN			= 2;
    	public static final int REG_PHONE_NUMBER	= 3;
    	public static final int QUE_1				= 4;
    }
    
    public PwdDBAdapter(Context context) {
        this.context = context;
    }
    
    public PwdDBAdapter open() throws SQLException {
        dbHelper = new DBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;        
    }
    
    public void close() {
        dbHelper.close();
    }
    
    /**
     * An empty result from getPassword means there is no row for this type, so a new row is
     * inserted; otherwise the existing row is updated. A row whose stored value is the empty
     * string is therefore handled the same way as a missing row.
     */
    public boolean setPassword(int pwdType, String password, boolean isExpr)
    {
    	String oldPwd = getPassword(pwdType);
    	if(oldPwd.equals(""))
    		return addRecord(pwdType, password, isExpr);
    	else
    		return updateRecord(pwdType, password, isExpr);
    }
    
    private boolean addRecord(int pwdType, String password, boolean isExpr)
    {
    	ContentValues initialValues = createContentValues(pwdType, password, isExpr);
    	// insert returns the new row id or -1 on failure, so any positive id counts as success.
    	return database.insert(DATABASE_TABLE, null, initialValues) > 0;
    }
    
    private boolean updateRecord(int pwdType, String password, boolean isExpr)
    {
    	ContentValues updateValues = createContentValues(pwdType, password, isExpr);
    	// The where clause is built from the integer type, and success means at least one row
    	// changed.
    	return database.update(DATABASE_TABLE, updateValues, KEY_PWD_TYPE + "=" + pwdType, null) > 0;
    }
    
    public boolean removePassword(int pwdType)
    {       
        return deleteRecord(pwdType);
    }
    
    private boolean deleteRecord(int pwdType) 
    {
    	// An exception from the delete is swallowed and reported as false, the same result as when
    	// no row matched.
    	boolean isRetStatus = false;
    	try
    	{
    		int delRet = database.delete( DATABASE_TABLE, KEY_PWD_TYPE + "=" + pwdType, null);
    		if(delRet > 0)
    		{
    			isRetStatus = true;
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	return isRetStatus;
    }
    
    public int getRecordCount()
    {
    	// Passing -1 counts the rows of every type; RegisterActivity takes a non-zero count to
    	// mean the app is already registered.
    	Cursor cur = fetchRecord(-1);
    	int iCnt = cur.getCount();
    	cur.close();
    	return iCnt;
    }
    
    public String getPassword(int pwdType)
    {
    	// Returns the first matching row's password, or the empty string when no row exists or the
    	// read throws; the cursor is closed in both cases.
    	Cursor cur = fetchRecord(pwdType);
    	String strPassword = "";
    	
    	try
    	{
    		if (cur.moveToFirst()){
    			strPassword = cur.getString(cur.getColumnIndex(KEY_PASSWORD)); 
    		}
    	}
    	catch(Exception ex)
    	{
    		
    	}
    	cur.close();
    	
    	return strPassword;
    }
    
   
    
    // A pwdType of -1 fetches all records
    private Cursor fetchRecord(int pwdType) throws SQLException 
    {
    	Cursor cur;
    	if(pwdType != -1)
    	{
    		cur = database.query(DATABASE_TABLE, null, KEY_PWD_TYPE + "=" + pwdType, null, null, null, null);
    	}
    	else
    		cur = database.query(DATABASE_TABLE, null, null, null, null, null, null);
    	
        return cur;
    }

    private ContentValues createContentValues(int pwdType, String strPwd, boolean isExpr) 
    {        
    	ContentValues values = new ContentValues();
        // The type code is written along with the value, so an update rewrites PwdType with the
        // same code it filters on.
        values.put(KEY_PWD_TYPE, pwdType);
        values.put(KEY_PASSWORD, strPwd);
        values.put(KEY_IS_EXPR, isExpr);
        return values;
    }
}
