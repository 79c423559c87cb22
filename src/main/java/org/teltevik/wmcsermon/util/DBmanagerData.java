/*
 * Opens "sermon_data.db" in read-write mode, straight from the app's private files directory
 * rather than through SQLiteOpenHelper's usual path. onCreate and onUpgrade are empty, so the file
 * must already exist there with its tables.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBmanagerData extends SQLiteOpenHelper {

    private static final String DB_NAME = "sermon_data.db";
    private SQLiteDatabase myDataBase;
    private final Context mContext;

    public DBmanagerData(Context context) {
        super(context, DB_NAME, null, 1);
        this.mContext = context;
    }

    /**
     * Fails if the file is missing, because no create flag is passed. Repeated calls overwrite
     * myDataBase, and close shuts only the latest handle.
     */
    public SQLiteDatabase openDB() {
        String db_path_name = new File(mContext.getFilesDir(), DB_NAME).getAbsolutePath();

        myDataBase = SQLiteDatabase.openDatabase(db_path_name, null, SQLiteDatabase.OPEN_READWRITE );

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
