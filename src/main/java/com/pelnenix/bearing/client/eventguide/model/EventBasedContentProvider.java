/*
 * Implements a content provider whose rows live in a separate SQLite database for each event. The
 * first path segment picks the database, and subclasses name the table and its oid column. query,
 * insert, update and delete all go through getDatabase. getSelection and getSelectionArgs then add
 * a condition on an optional third segment, so each call touches only that row. Every successful
 * write notifies observers of the request URI.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one table from each event's own database. URIs are content://authority/eventOid/path,
 * and a further segment selects the row whose oid column equals it.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Open databases keyed by event oid, guarded by the synchronized getDatabase. Entries are
     * never removed, so each holder stays open for as long as the provider lives.
     */
    private final Map<String, SQLiteDatabaseHolder> databases = new HashMap<>();

    public abstract String getOidColumn();

    public abstract String getTableName();

    public static Uri.Builder getUri(String authority, String eventOid, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(eventOid).appendPath(path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = getDatabase(uri).query(getTableName(), projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registering the request URI lets anyone watching this cursor hear the notifyChange that
        // a later write to the same URI sends.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, such as a repeated value in the UNIQUE oid
        // column. That is reported as Uri.EMPTY, and no observer is notified.
        if (getDatabase(uri).insert(getTableName(), null, values) < 0) {
            return Uri.EMPTY;
        }
        notifyChange(uri);
        // The result is rebuilt from the first two segments plus the inserted oid value. Inserting
        // oid a into .../event1/httpRetry therefore yields .../event1/httpRetry/a.
        List<String> segments = uri.getPathSegments();
        return getUri(uri.getAuthority(), segments.get(0), segments.get(1))
                .appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).delete(getTableName(), getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        // Observers are told only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase(uri).update(getTableName(), values, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Each event's database is opened, and created with the table, on its first use.
     */
    private synchronized SQLiteDatabaseHolder getDatabase(Uri uri) {
        String eventOid = uri.getPathSegments().get(0);
        SQLiteDatabaseHolder database = databases.get(eventOid);
        if (database == null) {
            // Each event gets its own file named from the oid; for example, event1 opens
            // event_event1.db, created with only this provider's table.
            database = SQLiteDatabaseHolder.open(getContext(), "event_" + eventOid + ".db", getTableName());
            databases.put(eventOid, database);
        }
        return database;
    }

    private boolean hasRowOid(Uri uri) {
        // Three or more segments mean eventOid/path/rowOid, and any segments after the third are
        // ignored.
        return uri.getPathSegments().size() > 2;
    }

    private String getSelection(Uri uri, String selection) {
        if (!hasRowOid(uri)) {
            return selection;
        }
        String oidSelection = getOidColumn() + " = ?";
        // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the oid
        // test. For example, data = ? becomes (data = ?) AND oid = ?.
        return TextUtils.isEmpty(selection) ? oidSelection : "(" + selection + ") AND " + oidSelection;
    }

    private String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (!hasRowOid(uri)) {
            return selectionArgs;
        }
        // The row oid goes last because its placeholder comes last in getSelection's clause; args
        // {GET /a} on a URI ending in /a become {GET /a, a}. A null array becomes a one-slot
        // array.
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getPathSegments().get(2);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
