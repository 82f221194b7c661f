/*
 * SQLite store with one table, imagelist, that pairs a source name (waname) with the name the item
 * was saved under (savedname). Callers check whether a row exists by either name, insert a pair,
 * or delete all rows matching either name. The constructor opens a writable database at once, so
 * creating the helper also creates the schema through onCreate on first use.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SaveItemDbHelper extends SQLiteOpenHelper {


    /**
     * getWritableDatabase returns the helper's cached connection, so the close calls in the insert
     * and delete methods close this same object. The other methods reopen through the helper
     * rather than using this field.
     */
    SQLiteDatabase database;
    public SaveItemDbHelper(Context context) {
        super(context, "SaveItem", null, 1);
        database=getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither name column is unique, so the same pair can be inserted twice; existsByWaName
        // and existsBySavedName can be checked first.
        db.execSQL("CREATE TABLE imagelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,waname TEXT ,savedname TEXT )");
    }

    /**
     * True if at least one row matches. A null name or a query error throws inside the try, is
     * logged, and yields false. The name is bound as a parameter, so quotes in it are harmless.
     */
    public boolean existsByWaName(String waName) {
        boolean exists = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM imagelist WHERE waname =?", new String[]{waName});
            if(cursor.moveToFirst()){
                exists = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    public boolean existsBySavedName(String savedName) {
        boolean exists = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM imagelist WHERE savedname =?", new String[]{savedName});
            if(cursor.moveToFirst()){
                exists = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * A failed insert is not reported.
     */
    public void insertRecord(String waName,String saveName){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("waname",waName);
        cv.put("savedname",saveName);
        db.insert("imagelist",null,cv);
        db.close();
    }

    /**
     * The version stays 1. Raising it would call this empty method and keep the old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Removes every row with that name; no match is not an error.
     */
    public void deleteByWaName(String waName){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete("imagelist","waname=?",new String[]{waName});
        db.close();

    }
    public void deleteBySavedName(String savedName){
        SQLiteDatabase db=this.getWritableDatabase();
        db.delete("imagelist","savedname=?",new String[]{savedName});
        db.close();

    }


}
