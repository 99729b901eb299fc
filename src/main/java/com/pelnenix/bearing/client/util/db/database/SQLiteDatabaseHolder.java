/*
 * Wraps one SQLiteDatabase. The static open method creates the file and a fixed oid/data table for
 * each name given, and the instance methods pass queries, writes and transaction calls straight
 * through. EventBasedContentProvider opens one table per event database, and GameDatabaseHelper
 * opens seven tables in one database, both through open.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Holds one SQLiteDatabase and hands on to it the calls that the content providers make.
 */
public class SQLiteDatabaseHolder {

    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens the app's database of that name, creating it and each table on first use. Every table
     * keeps its rows by a unique oid, with the row's content in one data column.
     */
    public static SQLiteDatabaseHolder open(Context context, String name, String... tableNames) {
        File file = context.getDatabasePath(name);
        // Makes the databases directory if it is missing, so opening a file there works on a fresh
        // install.
        file.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String tableName : tableNames) {
            // IF NOT EXISTS keeps the rows of a file that is reopened. The UNIQUE oid constraint
            // is what makes a second insert of the same oid fail.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE, data TEXT)");
        }
        return new SQLiteDatabaseHolder(database);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate oid.
        return database.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        // Unlike insert, it throws SQLException on failure, which lets a caller abandon a whole
        // transaction.
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Used in the usual order: beginTransaction, the writes, setTransactionSuccessful, then
     * endTransaction. Ending without marking success rolls back every write since the begin.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
