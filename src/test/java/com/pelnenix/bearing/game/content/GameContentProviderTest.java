/*
 * Drives GameContentProvider only through the application's ContentResolver. It checks inserts,
 * bulk inserts, updates, deletes, queries, change notifications and types for each table.
 * queryOids reads only the oid column sorted by oid, so the lists compare in a fixed order.
 * notifiedUris collects, in order, every URI the resolver was told had changed. The assertions
 * depend on each test starting with empty tables and no recorded notifications.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver contentResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(String column, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        return contentValues;
    }

    private List<String> queryOids(Uri uri) {
        List<String> oids = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(uri, new String[]{"oid"}, null, null, "oid")) {
            while (cursor.moveToNext()) {
                oids.add(cursor.getString(0));
            }
        }
        return oids;
    }

    private List<Uri> notifiedUris() {
        List<Uri> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(contentResolver).getNotifiedUris()) {
            uris.add(notifiedUri.uri);
        }
        return uris;
    }

    @Test
    public void writesAndReadsRowsThroughTheContentResolver() {
        Uri progress = GameContentProvider.getUri("player_progress");
        Uri progressUpdate = GameContentProvider.getUpdateUri("player_progress");

        // The insert returns the table URI with the new row's _id appended. The id is 1 because
        // the table was empty and _id is AUTOINCREMENT.
        assertEquals(Uri.parse("content://com.pelnenix.app0kHSB4q1ww.game.provider/game/player_progress/1"),
                contentResolver.insert(progress, row("oid", "a")));
        assertEquals(Arrays.asList("a"), queryOids(progress));
        // Both rows go in through one call, and the notifications checked below show it as a
        // single notice on the table URI.
        assertEquals(2, contentResolver.bulkInsert(progress, new ContentValues[]{row("oid", "b"), row("oid", "c")}));
        // Writes go through the update URI. Renaming a to z is why the final sorted list ends with
        // z after c.
        assertEquals(1, contentResolver.update(progressUpdate, row("oid", "z"), "oid = ?", new String[]{"a"}));
        assertEquals(1, contentResolver.delete(progressUpdate, "oid = ?", new String[]{"b"}));

        assertEquals(Arrays.asList("c", "z"), queryOids(progress));
        // One notice each for the insert and the bulk insert, then one each for the update and the
        // delete, each on the URI it used.
        assertEquals(Arrays.asList(progress, progress, progressUpdate, progressUpdate), notifiedUris());
    }

    @Test
    public void bulkInsertWithAFailingRowLeavesNoneOfItsRows() {
        Uri achievements = GameContentProvider.getUri("achievements");

        // The second row names a column the table lacks, so the batch fails. The empty result
        // shows that the valid first row was not kept either.
        assertThrows(SQLException.class, () -> contentResolver.bulkInsert(achievements,
                new ContentValues[]{row("oid", "a"), row("no_such_column", "b")}));
        assertEquals(Arrays.asList(), queryOids(achievements));
    }

    @Test
    public void failedDeleteReturnsZeroAndNotifiesNobody() {
        Uri player = GameContentProvider.getUri("player");
        contentResolver.insert(player, row("oid", "a"));

        // The missing column makes the delete fail, and the provider is expected to report 0 rows
        // rather than throw.
        assertEquals(0, contentResolver.delete(player, "no_such_column = 1", null));
        assertEquals(Arrays.asList("a"), queryOids(player));
        // Only the insert's notice is present, so the failed delete added none.
        assertEquals(Arrays.asList(player), notifiedUris());
    }

    @Test
    public void unknownUriThrows() {
        // A table name with no mapping is expected to be rejected with IllegalArgumentException
        // rather than reach the database.
        assertThrows(IllegalArgumentException.class,
                () -> contentResolver.insert(GameContentProvider.getUri("no_such_table"), row("oid", "a")));
    }

    @Test
    public void onlyUpdatePathsHaveATypeOfTheirOwn() {
        // Update URIs have a type for each table, while the plain table URI has none.
        assertEquals("playerProgressUpdateType", contentResolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertEquals("playerUpdateType", contentResolver.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(contentResolver.getType(GameContentProvider.getUri("player")));
    }
}
