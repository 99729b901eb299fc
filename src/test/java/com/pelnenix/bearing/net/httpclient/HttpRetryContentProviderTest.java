/*
 * Tests the HTTP retry provider, which is event-based. Each event's rows must stay in that event's
 * own database. A row-oid segment on the URI must confine query, update and delete to that row,
 * while still combining with the caller's selection.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Two events mean two separate database files, so rows in one cannot appear in the other.
     */
    private final Uri first = HttpRetryContentProvider.getUri("event1").build();
    private final Uri second = HttpRetryContentProvider.getUri("event2").build();

    @Test
    public void eachEventSeesOnlyItsOwnRows() {
        Uri inserted = resolver.insert(first, row("a", "GET /a"));
        resolver.insert(first, row("b", "GET /b"));
        resolver.insert(second, row("c", "GET /c"));
        // Insert returns the collection URI with the oid appended, not a row id.
        assertEquals("content://com.pelnenix.appUt4SQcP0UQ.httpretry.provider/event1/httpRetry/a", inserted.toString());
        assertEquals(Arrays.asList("a=GET /a", "b=GET /b"), rows(first, null, null));
        assertEquals(Arrays.asList("c=GET /c"), rows(second, null, null));
    }

    @Test
    public void oneRowByItsOid() {
        resolver.insert(first, row("a", "GET /a"));
        resolver.insert(first, row("b", "GET /b"));
        Uri a = first.buildUpon().appendPath("a").build();
        assertEquals(Arrays.asList("a=GET /a"), rows(a, null, null));
        // The row condition is joined with the selection by AND; row a does not hold GET /b, so
        // nothing matches.
        assertEquals(Arrays.asList(), rows(a, "data = ?", new String[]{"GET /b"}));
        assertEquals(1, resolver.update(a, row("a", "POST /a"), "data = ?", new String[]{"GET /a"}));
        assertEquals(Arrays.asList("a=POST /a", "b=GET /b"), rows(first, null, null));
        // The same holds for delete: the combined clause matches no row, so nothing is removed
        // until the plain row URI is used.
        assertEquals(0, resolver.delete(a, "data = ?", new String[]{"GET /b"}));
        assertEquals(1, resolver.delete(a, null, null));
        assertEquals(Arrays.asList("b=GET /b"), rows(first, null, null));
    }

    private static ContentValues row(String oid, String data) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", data);
        return values;
    }

    private List<String> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{"oid", "data"}, selection, selectionArgs, "oid")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1));
            }
        }
        return rows;
    }
}
