/*
 * Opens "sermon.db" in read-write mode, straight from the app's private files directory rather
 * than through SQLiteOpenHelper's usual path. onCreate and onUpgrade are empty, so the file and
 * its schema must already exist.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBmanager extends SQLiteOpenHelper {

    private static final String DB_NAME = "sermon.db";
    private SQLiteDatabase myDataBase;
    private final Context mContext;

    public DBmanager(Context context) {
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }

    /**
     * Without a create flag, openDatabase fails if the file is missing. Each call replaces
     * myDataBase, so close reaches only the most recent handle.
     */
    public SQLiteDatabase openDB() {
        String db_path_name = new File(mContext.getFilesDir(), DB_NAME).getAbsolutePath();

        myDataBase = SQLiteDatabase.openDatabase(db_path_name, null, SQLiteDatabase.OPEN_READWRITE);

        return myDataBase;
    }

    @Override
    public synchronized void close() {
        if(myDataBase != null) myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
