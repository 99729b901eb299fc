/*
 * Lazily opens a single game.db holding the seven game tables, each laid out by
 * SQLiteDatabaseHolder.open. Every later call returns that same holder.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * The app's game database, opened on first use with the game tables.
 */
public class GameDatabaseHelper {

    private final Context context;
    private SQLiteDatabaseHolder database;

    public GameDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first callers cannot open the file twice.
     */
    public synchronized SQLiteDatabaseHolder getWritableDatabase() {
        if (database == null) {
            database = SQLiteDatabaseHolder.open(context, "game.db", "achievements", "categories",
                    "game_info", "rule_actions", "player_progress", "player", "player_actions");
        }
        return database;
    }
}
