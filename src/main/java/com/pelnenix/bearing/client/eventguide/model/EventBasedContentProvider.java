/*
 * Maps content-URI operations onto one table of the shared client database, and each subclass
 * names that table and its oid column. For query, update and delete, a URI that carries an oid
 * segment adds an oid match to the caller's selection. A bare path URI acts on whatever the
 * selection picks. Insert stores the URI's last segment as the row's oid. A successful write
 * notifies observers of the exact URI it used, but a write that changes no rows, or an insert that
 * fails, sends no notice.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.database.ClientDatabaseHelper;

/**
 * Keeps the rows of one table of the client database under content://authority/path/oid. A URI
 * that ends in an oid reaches only the row whose oid column holds it.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    private ClientDatabaseHelper database;

    /**
     * The path always comes before the oid, and hasOid and getLastPathSegment depend on that
     * layout.
     */
    public static Uri.Builder getUri(String authority, String oid, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(path).appendPath(oid);
    }

    public abstract String getOidColumn();

    public abstract String getTableName();

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database only on the first getWritableDatabase call, so
        // creating the provider does no disk work.
        database = new ClientDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.getWritableDatabase().query(getTableName(), projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // Copies the caller's values so that adding the oid leaves their object unchanged. The
        // URI's oid overwrites any oid column already in the values.
        ContentValues row = new ContentValues(contentValues);
        row.put(getOidColumn(), uri.getLastPathSegment());
        // SQLiteDatabase.insert returns -1 on failure, for example a second row with the same oid
        // in a table keyed on it. In that case Uri.EMPTY is returned and no notice is sent.
        if (database.getWritableDatabase().insert(getTableName(), null, row) < 0) {
            return Uri.EMPTY;
        }
        notifyChange(uri);
        return uri;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return notifyChange(uri, database.getWritableDatabase().update(getTableName(), contentValues,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs)));
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return notifyChange(uri, database.getWritableDatabase().delete(getTableName(),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs)));
    }

    // The path is followed by the oid, so a URI with one segment names the whole table.
    private boolean hasOid(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private String getSelection(Uri uri, String selection) {
        // Example: for a URI ending in retry-1 with selection "method = ?" and args {"POST"}, the
        // where clause becomes "(method = ?) AND (oid column = ?)" with args {"POST", "retry-1"}.
        // A null selection leaves only the oid match.
        return hasOid(uri) ? DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?") : selection;
    }

    private String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        return hasOid(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }

    private int notifyChange(Uri uri, int numberOfRows) {
        // Zero rows means nothing changed, so observers are not woken.
        if (numberOfRows > 0) {
            notifyChange(uri);
        }
        return numberOfRows;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
