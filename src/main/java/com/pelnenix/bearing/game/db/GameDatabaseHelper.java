/*
 * Opens game.db at version 1 and gives out SQLiteDatabaseHolder wrappers around its writable
 * database. The first time the file is created, every name in TABLES gets the same two-column
 * table.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, with one table for each model that GameContentProvider maps.
 */
public class GameDatabaseHelper {

    private static final String[] TABLES = {"achievements", "categories", "game_info",
            "rule_actions", "player_progress", "player", "player_actions"};

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, "game.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    // _id is AUTOINCREMENT, so the first row inserted into an empty table gets _id
                    // 1.
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        // Each call makes a new holder, but SQLiteOpenHelper keeps the opened database, so all
        // holders share one connection.
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}
