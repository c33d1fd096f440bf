/*
 * Creates the version 1 client.db file and its http_retry table when the file is first opened.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the client database that the event based content providers keep their tables in.
 */
public class ClientDatabaseHelper extends SQLiteOpenHelper {

    public ClientDatabaseHelper(Context context) {
        super(context, "client.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // oid is the primary key, so a second insert with the same oid fails and the content
        // provider's insert returns Uri.EMPTY.
        db.execSQL("CREATE TABLE http_retry (oid TEXT PRIMARY KEY, url TEXT, method TEXT, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
