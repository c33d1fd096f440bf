/*
 * Exercises HttpRetryContentProvider through the ContentResolver, with one URI for each retry oid.
 * Each test stores url and method rows under two oids and reads them back with read. The tests
 * check that an operation on one oid's URI never reaches the other row, and that the returned URIs
 * and the notification count match.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver contentResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri first = HttpRetryContentProvider.getUri("retry-1").build();
    private final Uri second = HttpRetryContentProvider.getUri("retry-2").build();

    private static ContentValues retry(String url, String method) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", url);
        contentValues.put("method", method);
        return contentValues;
    }

    // The url and method of the row at the URI, or "none".
    private String read(Uri uri) {
        try (Cursor cursor = contentResolver.query(uri, new String[]{"url", "method"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) + " " + cursor.getString(1) : "none";
        }
    }

    @Test
    public void keepsRetriesByOid() {
        assertEquals(Uri.parse("content://com.pelnenix.app0kHSB4q1ww.httpretry.provider/httpRetry/retry-1"),
                contentResolver.insert(first, retry("https://example.test/a", "GET")));
        contentResolver.insert(second, retry("https://example.test/b", "POST"));
        assertEquals("https://example.test/a GET", read(first));

        // With a null selection the URI's oid alone picks the row, so exactly one row changes.
        assertEquals(1, contentResolver.update(first, retry("https://example.test/c", "PUT"), null, null));
        assertEquals("https://example.test/c PUT", read(first));

        assertEquals(1, contentResolver.delete(first, null, null));
        assertEquals("none", read(first));
        assertEquals("https://example.test/b POST", read(second));
        // Two inserts, the update and the delete.
        assertEquals(4, shadowOf(contentResolver).getNotifiedUris().size());
    }

    @Test
    public void oidUriTouchesOnlyItsOwnRowEvenWhenTheSelectionMatchesAnother() {
        contentResolver.insert(first, retry("https://example.test/a", "GET"));
        contentResolver.insert(second, retry("https://example.test/b", "POST"));

        // The URI's oid is ANDed with the selection, giving "(method = ?) AND (oid = ?)" with args
        // POST and retry-1. retry-1 holds GET, so no row matches, and retry-2 is left alone even
        // though it is a POST.
        assertEquals(0, contentResolver.update(first, retry("https://example.test/c", "PUT"), "method = ?", new String[]{"POST"}));
        assertEquals(0, contentResolver.delete(first, "method = ?", new String[]{"POST"}));
        assertEquals("https://example.test/a GET", read(first));
        assertEquals("https://example.test/b POST", read(second));
    }
}
