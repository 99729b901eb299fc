/*
 * Exposes the game tables through Android content URIs backed by GameDatabaseHelper. A static
 * UriMatcher maps each URI shape to a code: a table's list path, its numeric item path, and for
 * player and player_progress also an update path. getTableName turns that code into a table name,
 * and every data method then runs against that table on the writable database from the shared
 * helper created in onCreate. Successful writes call notifyChange on the request URI, and query
 * registers its cursor on that same URI, so a cursor is told of later writes made through it.
 * getUri and getUpdateUri build the URIs callers use.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {
    private static final String TAG = "GameContentProvider";

    /**
     * Shared by all instances and set in onCreate, so every data method assumes onCreate has
     * already run.
     */
    private static GameDatabaseHelper database;

    /**
     * Code scheme: 1xx is a table's list path, 2xx its numeric item path (same table, 100 higher),
     * and 3xx its update path, which only player_progress and player have. Codes must stay
     * distinct because getTableName and getType switch on them.
     */
    private static final int ACHIEVEMENTS = 100;
    private static final int ACHIEVEMENTS_ID = 200;

    private static final int CATEGORIES = 101;
    private static final int CATEGORIES_ID = 201;

    private static final int GAME_INFO = 102;
    private static final int GAME_INFO_ID = 202;

    private static final int RULE_ACTIONS = 103;
    private static final int RULE_ACTIONS_ID = 203;

    private static final int PLAYER_PROGRESS = 104;
    private static final int PLAYER_PROGRESS_ID = 204;
    private static final int PLAYER_PROGRESS_UPDATE = 304;

    private static final int PLAYER = 105;
    private static final int PLAYER_ID = 205;
    private static final int PLAYER_UPDATE = 305;

    private static final int PLAYER_ACTIONS = 106;
    private static final int PLAYER_ACTIONS_ID = 206;

    private static final UriMatcher uriMatcher;
    static {
        // NO_MATCH makes unregistered URIs match to -1, which getTableName rejects. The authority
        // here must equal the one in getUri and getUpdateUri, or URIs built there will not match.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("achievements"), ACHIEVEMENTS);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("achievements"), ACHIEVEMENTS_ID);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("categories"), CATEGORIES);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("categories"), CATEGORIES_ID);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("game_info"), GAME_INFO);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("game_info"), GAME_INFO_ID);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("rule_actions"), RULE_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("rule_actions"), RULE_ACTIONS_ID);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("player_progress"), PLAYER_PROGRESS);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("player_progress"), PLAYER_PROGRESS_ID);
        // Update URIs live under a separate game/update/<table>/ prefix; they resolve to the same
        // table as the list path but get their own getType result.
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getUpdateBasePath("player_progress"), PLAYER_PROGRESS_UPDATE);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("player"), PLAYER);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("player"), PLAYER_ID);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getUpdateBasePath("player"), PLAYER_UPDATE);

        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getBasePath("player_actions"), PLAYER_ACTIONS);
        uriMatcher.addURI("com.pelnenix.appUt4SQcP0UQ.game.provider", getItemBasePath("player_actions"), PLAYER_ACTIONS_ID);
    }

    private static String getBasePath(String tableName) {
        return "game/" + tableName + "/";
    }

    private static String getItemBasePath(String tableName) {
        return getBasePath(tableName) + "#";
    }

    private static String getUpdateBasePath(String tableName) {
        return "game/update/" + tableName + "/";
    }

    public static Uri getUri(String tableName) {
        return Uri.parse("content://com.pelnenix.appUt4SQcP0UQ.game.provider/" + getBasePath(tableName));
    }

    public static Uri getUpdateUri(String tableName) {
        return Uri.parse("content://com.pelnenix.appUt4SQcP0UQ.game.provider/" + getUpdateBasePath(tableName));
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unknown URIs throw here, before the database is opened. An item URI only picks the
        // table: its id is not added to the selection, so rows are filtered by selection and
        // selectionArgs alone.
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        Cursor c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        // Registering the request URI lets a later notifyChange on that URI reach this cursor; it
        // is skipped when no Context is attached.
        if (c != null) {
            ContentResolver cr = getContentResolver();
            if (cr != null)
                c.setNotificationUri(cr, uri);
        }

        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Only the two update codes have a type; list, item and unmatched URIs all give null.
        switch (uriMatcher.match(uri)) {
            case PLAYER_UPDATE:  return "playerUpdateType";
            case PLAYER_PROGRESS_UPDATE:  return "playerProgressUpdateType";
            default: return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        long _rowID = db.insert(tableName, null, values);

        // A negative row id leaves the result as Uri.EMPTY and sends no notification. Otherwise
        // the id is appended to the table's list URI, e.g. row 42 in player gives
        // .../game/player/42, while the notification goes to the request URI, not the new item
        // URI.
        Uri _uri = Uri.EMPTY;
        if (_rowID >= 0) {
            _uri = ContentUris.withAppendedId(getUri(tableName), _rowID);
            notifyChange(uri);
        }
        return _uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        int deleteCount;
        // Any exception from the delete is logged by message and counted as zero rows, so a
        // failure returns 0 just like a delete that matched nothing, and no notification is sent.
        try {
            deleteCount = db.delete(tableName, selection, selectionArgs);
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
            deleteCount=0;
        }
        if (deleteCount > 0) {
            notifyChange(uri);
        }
        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        // As in query, the id in an item URI is not applied; selection alone decides which rows
        // change. Exceptions from the update are not caught here.
        int updateCount = db.update(tableName, values, selection, selectionArgs);

        if (updateCount > 0) {
            notifyChange(uri);
        }
        return updateCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();
        int rowsInserted = 0;
        // All rows share one transaction so they are committed together.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // If insertOrThrow throws, the exception leaves through finally, and the
                // transaction ends without having been marked successful.
                long _rowID = db.insertOrThrow(tableName, null, v);
                if (_rowID < 0)
                    break;
                rowsInserted++;
            }
            // The transaction is marked successful only if at least one row went in, so an empty
            // array returns 0 with nothing marked. After a negative id stops the loop, rows
            // already inserted still count: with 3 values and the second failing, the result is 1.
            if (rowsInserted > 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
            return rowsInserted;
        } finally {
            // Runs on every path, both the return and any exception, to close the transaction
            // begun above.
            db.endTransaction();
        }
    }

    private String getTableName(Uri uri) {
        // The list, item and update codes of one table map to the same name. Anything else throws
        // IllegalArgumentException, which every data method lets propagate to its caller.
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS: return "achievements";
            case CATEGORIES: return "categories";
            case GAME_INFO: return "game_info";
            case RULE_ACTIONS: return "rule_actions";
            case PLAYER_PROGRESS: return "player_progress";
            case PLAYER_PROGRESS_UPDATE: return "player_progress";
            case PLAYER: return "player";
            case PLAYER_UPDATE: return "player";
            case PLAYER_ACTIONS: return "player_actions";
            case ACHIEVEMENTS_ID: return "achievements";
            case CATEGORIES_ID: return "categories";
            case GAME_INFO_ID: return "game_info";
            case RULE_ACTIONS_ID: return "rule_actions";
            case PLAYER_PROGRESS_ID: return "player_progress";
            case PLAYER_ID: return "player";
            case PLAYER_ACTIONS_ID: return "player_actions";
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * getContext() is null before the provider is attached, so callers must handle a null
     * resolver.
     */
    private ContentResolver getContentResolver() {
        if (getContext() == null)
            return null;
        return getContext().getContentResolver();
    }

    /**
     * Does nothing when no Context is attached. Passing a null observer means no registered
     * observer is left out of the notification.
     */
    private void notifyChange(Uri uri) {
        ContentResolver cr = getContentResolver();
        if (cr == null) {
            return;
        }

        try {
            cr.notifyChange(uri, null);
        } catch (ConcurrentModificationException ex) {
            // Deliberately swallow, nothing to do.
        }
    }
}
