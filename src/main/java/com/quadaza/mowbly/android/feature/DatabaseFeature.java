package com.quadaza.mowbly.android.feature;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database access of pages.
 */
public class DatabaseFeature {

    /**
     * Opens the SQLite database at dbPath, an absolute path or a name in the app's databases
     * folder. The pages own the schema, so creating and upgrading change nothing.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String dbPath, int version) {
            super(context, dbPath, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
