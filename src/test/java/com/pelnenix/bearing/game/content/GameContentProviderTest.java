/*
 * Exercises the game content provider through a ContentResolver. Every game table round-trips
 * inserts, updates, queries and deletes, and update URIs write into the player tables and report
 * their own types. A duplicate oid fails a single insert quietly but makes a bulk insert throw and
 * roll back. Writes notify observers, and unknown paths are refused. The row helper builds
 * oid/data values, and rows reads a table back as oid=data strings.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    /**
     * The same seven tables that GameDatabaseHelper creates; a table added there must be added
     * here to be covered.
     */
    private static final String[] TABLES = {"achievements", "categories", "game_info",
            "rule_actions", "player_progress", "player", "player_actions"};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertQueryUpdateDeleteInEveryTable() {
        for (String table : TABLES) {
            Uri uri = GameContentProvider.getUri(table);
            // Two rows go in so the update can be seen to touch only b, and the final delete to
            // count both.
            resolver.insert(uri, row("a", "1"));
            resolver.insert(uri, row("b", "2"));
            assertEquals(1, resolver.update(uri, row("b", "3"), "oid = ?", new String[]{"b"}));
            assertEquals(Arrays.asList("a=1", "b=3"), rows(uri));
            // A failing delete is logged and counts no rows.
            assertEquals(0, resolver.delete(uri, "no_such_column = 1", null));
            // A null selection deletes every row, here a and b, so the check after it finds the
            // table empty.
            assertEquals(2, resolver.delete(uri, null, null));
            assertEquals(Arrays.asList(), rows(uri));
        }
    }

    @Test
    public void updateUrisWriteToTheirTable() {
        for (String table : new String[]{"player", "player_progress"}) {
            // The returned URI ends in 1, the new row id, rather than the oid p that the
            // event-based provider appends.
            Uri inserted = resolver.insert(GameContentProvider.getUpdateUri(table), row("p", "1"));
            assertEquals("content://com.pelnenix.appUt4SQcP0UQ.game.provider/game/" + table + "/1", inserted.toString());
            // With no selection the update reaches every row, here the single row p.
            assertEquals(1, resolver.update(GameContentProvider.getUpdateUri(table), row("p", "2"), null, null));
            assertEquals(Arrays.asList("p=2"), rows(GameContentProvider.getUri(table)));
        }
        // Only update URIs have a type; the plain table URI checked below gives null.
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
    }

    @Test
    public void duplicateOidFailsInsertAndRollsBackBulkInsert() {
        Uri uri = GameContentProvider.getUri("achievements");
        // Both oids are new, so bulkInsert returns the count 2.
        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{row("a", "1"), row("b", "2")}));
        // A single insert of the existing oid a returns Uri.EMPTY rather than throwing.
        assertEquals(Uri.EMPTY, resolver.insert(uri, row("a", "9")));
        // Here the duplicate a makes the whole batch throw, and c, written before it, is rolled
        // back, as the final check shows.
        assertThrows(SQLException.class,
                () -> resolver.bulkInsert(uri, new ContentValues[]{row("c", "3"), row("a", "9")}));
        assertEquals(Arrays.asList("a=1", "b=2"), rows(uri));
    }

    @Test
    public void observerHearsWrite() {
        boolean[] heard = {false};
        resolver.registerContentObserver(GameContentProvider.getUri("player"), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                heard[0] = true;
            }
        });
        // An empty bulk insert writes nothing and so must not notify.
        assertEquals(0, resolver.bulkInsert(GameContentProvider.getUri("player"), new ContentValues[0]));
        assertFalse(heard[0]);
        resolver.insert(GameContentProvider.getUri("player"), row("p", "1"));
        assertTrue(heard[0]);
    }

    @Test
    public void unknownUriIsRefused() {
        // unknown is not one of the game tables, so the provider refuses it.
        Uri unknown = Uri.parse("content://com.pelnenix.appUt4SQcP0UQ.game.provider/game/unknown/");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, row("a", "1")));
    }

    private static ContentValues row(String oid, String data) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", data);
        return values;
    }

    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        // Ordering by oid makes the expected lists independent of insertion order, and
        // try-with-resources closes the cursor.
        try (Cursor c = resolver.query(uri, new String[]{"oid", "data"}, null, null, "oid")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1));
            }
        }
        return rows;
    }
}
