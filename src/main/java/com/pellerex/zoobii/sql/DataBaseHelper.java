/*
 * Opens the voice message database and defines its single voice table. A stored version lower than
 * the one below makes onUpgrade drop and recreate the table, so every upgrade discards saved rows.
 */
package com.pellerex.zoobii.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASENAME = "voiceOpenHelper.db";
    private static final int DATABASEVERSION = 13;

    public DataBaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DataBaseHelper(Context context) {
        this(context, DATABASENAME, null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("wyt","wyt: sqlcreate");
        // Column order matters because DBManager inserts by position. androidurl defaults to the
        // text 'null' and status to 3.
        String sql = "create table voice(_id integer primary key autoincrement,serverid integer,tsn varchar(30),addtime varchar(50),adddate timestamp,type integer,url varchar(100),weburl varchar(100),androidurl varchar(100) default('null'),status integer default(3),time varchar(30),read integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "drop table if exists voice";
        db.execSQL(sql);
        onCreate(db);
    }
}
