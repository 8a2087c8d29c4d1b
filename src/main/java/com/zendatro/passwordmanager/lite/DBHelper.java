/*
 * Opens the app's SQLite database and creates its three tables on first use. PwdMaster is keyed by
 * password type, CatMaster holds categories, and ItemMaster holds accounts that reference a
 * category id. Each database adapter builds one of these helpers to get a writable database.
 */
package com.zendatro.passwordmanager.lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "passwordmanagerlite";
    private static final int DATABASE_VERSION = 1;
    
    private static final String DATABASE_CREATE_PWD = "create table PwdMaster (PwdType integer  primary key, Password text, IsPwdExpr bool);";

    private static final String DATABASE_CREATE_CATAGORY = "create table CatMaster (Cat_Id integer primary key, Cat_Name text);";
    
    /**
     * SQLite enforces this foreign key only when foreign key support is switched on for the
     * connection.
     */
    private static final String DATABASE_CREATE_ITEM = "create table ItemMaster (Item_Id integer primary key, Cat_Id integer, Item_Name text, User_Name text, Password text, Web_Url text, Remark text, foreign key(Cat_Id) REFERENCES CatMaster(Cat_Id));";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_PWD);
        database.execSQL(DATABASE_CREATE_CATAGORY);
        database.execSQL(DATABASE_CREATE_ITEM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops all three tables and recreates them empty, so every stored
        // category, account and password is lost.
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        
        db.execSQL("DROP TABLE IF EXISTS PwdMaster");
        db.execSQL("DROP TABLE IF EXISTS CatMaster");
        db.execSQL("DROP TABLE IF EXISTS ItemMaster");

        // Recreating through onCreate keeps the schema in one place.
        onCreate(db);
    }
	
}
