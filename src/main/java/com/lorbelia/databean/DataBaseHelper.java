package com.lorbelia.databean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorbelia.app.Constant;

import java.io.IOException;

/**
 * The app database (Constant.DB_NAME) with the tables of SqlString. A singleton shared by
 * DataBaseManager and MessageDataHelpler.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static DataBaseHelper instance;
    /** Set by UpdataTable, read and cleared through DataBaseManager.isDBDelete(). */
    boolean isDbDelete = false;

    private DataBaseHelper(Context context) {
        super(context, Constant.DB_NAME, null, 1);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqlString.getSql(TableName.sportData));
        db.execSQL(SqlString.getSql(TableName.sleepData));
        db.execSQL(SqlString.getSql(TableName.petData));
        db.execSQL(SqlString.getSql(TableName.message));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** Creates the database file and its tables if they do not exist yet. */
    public void createDataBase() throws IOException {
        getWritableDatabase();
    }

    /** Opens the database; CREATE TABLE IF NOT EXISTS restores any missing table. */
    public void openDataBase() {
        onCreate(getWritableDatabase());
    }

    /** Drops and recreates the pet, sport and sleep tables (the messages stay). */
    public void UpdataTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TableName.sportDataName);
        db.execSQL("DROP TABLE IF EXISTS " + TableName.sleepDataName);
        db.execSQL("DROP TABLE IF EXISTS " + TableName.petDataName);
        onCreate(db);
        isDbDelete = true;
    }

    public void setisDbDeleteisFalse() {
        isDbDelete = false;
    }
}
