/*
 * Maps content URIs under one fixed authority to seven tables of the game database, and runs
 * query, insert, update, delete and bulk insert against them. Every data method first resolves the
 * table through getTableName, which matches the URI against the static UriMatcher built once in
 * the class initializer. It then opens the shared helper created in onCreate. Collection, numeric
 * item and update URIs for the same model all reach the same table, so the URI picks the table but
 * never the row; rows are chosen only by the caller's selection. Writes notify observers of the
 * URI passed in, and query registers its cursor on that same URI.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ConcurrentModificationException;

@Instrumented
public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();

    // game data model uri matches
    private static final int ACHIEVEMENT                    = 100;
    private static final int CATEGORY                       = 101;
    private static final int GAME_INFO                      = 102;
    private static final int RULE_ACTION                    = 103;
    private static final int PLAYER_ACHIEVEMENT             = 104;
    private static final int PLAYER                         = 105;
    private static final int ACTION_TRACKER                 = 106;

    //these are custom match types that we will use in the getType method.
    private static final int PLAYER_ACHIEVEMENT_UPDATE      = 304;
    private static final int PLAYER_UPDATE                  = 305;

    // uri matches for singular models

    private static final int ACHIEVEMENT_ITEM               = 200;
    private static final int CATEGORY_ITEM                  = 201;
    private static final int GAME_INFO_ITEM                 = 202;
    private static final int RULE_ACTION_ITEM               = 203;
    private static final int PLAYER_ACHIEVEMENT_ITEM        = 204;
    private static final int PLAYER_ITEM                    = 205;
    private static final int ACTION_TRACKER_ITEM            = 206;



    // uri matchers
    private static final UriMatcher uriMatcher;

    /**
     * Shared by every instance of the provider and assigned in onCreate; each data method
     * dereferences it, so it must be set before any query or write runs.
     */
    private static GameDatabaseHelper database;

    // generates unique paths for each model
    private static String getBasePath(String path) {
        // UriMatcher splits this path on slashes and drops the trailing empty piece, so
        // "game/achievements/" matches the two segments game and achievements.
        return "game/" + path + "/";
    }

    // generates unique item paths for each model
    private static String getItemBasePath(String path) {
        // The # wildcard makes UriMatcher accept any numeric segment after the collection path,
        // e.g. game/categories/42 resolves to CATEGORY_ITEM.
        return getBasePath(path) + "#";
    }

    private static String getUpdateBasePath(String path){
        // Update paths put the model after a shared update segment, e.g. game/update/player/, so
        // they never coincide with the collection or item paths of a model.
        return "game/update/" +path+ "/";
    }

    // creates the content provider uri for communicating with this content provider
    public static Uri getUri(String path) {
        // Builds the collection URI that the static block registers; the authority here must stay
        // identical to the one passed to addURI, or getTableName rejects the URI.
        return Uri.parse("content://com.pelnenix.app0kHSB4q1ww.game.provider/" + getBasePath(path));
    }

    public static Uri getUpdateUri(String path) {
        return Uri.parse("content://com.pelnenix.app0kHSB4q1ww.game.provider/" + getUpdateBasePath(path));
    }

    static {
        //initializes the uri matchers for each of the cases listed above
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each model registers a collection path and a numeric item path; only player_progress and
        // player also register an update path.
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("achievements"), ACHIEVEMENT);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("achievements"), ACHIEVEMENT_ITEM);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("categories"), CATEGORY);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("categories"), CATEGORY_ITEM);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("game_info"), GAME_INFO);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("game_info"), GAME_INFO_ITEM);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("rule_actions"), RULE_ACTION);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("rule_actions"), RULE_ACTION_ITEM);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("player_progress"), PLAYER_ACHIEVEMENT);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("player_progress"), PLAYER_ACHIEVEMENT_ITEM);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getUpdateBasePath("player_progress"), PLAYER_ACHIEVEMENT_UPDATE);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("player"), PLAYER);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("player"), PLAYER_ITEM);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getUpdateBasePath("player"), PLAYER_UPDATE);

        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getBasePath("player_actions"), ACTION_TRACKER);
        uriMatcher.addURI("com.pelnenix.app0kHSB4q1ww.game.provider", getItemBasePath("player_actions"), ACTION_TRACKER_ITEM);
    }

    @Override
    public boolean onCreate() {
        // Created here rather than in the static block because the helper needs a Context, which
        // the static initializer does not have.
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    // used when querying content from the content provider
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Throws IllegalArgumentException for an unmatched URI before any database access happens.
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqLiteDatabase = database.getWritableDatabase();
        // Grouping and having are passed as null, so only the filter, columns and ordering come
        // from the caller.
        Cursor cursor = sqLiteDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        ContentResolver contentResolver = getContentResolver();
        // Registering the request URI lets the cursor see the notifyChange calls that the write
        // methods make for the same URI; it is skipped when no context is attached.
        if( cursor != null && contentResolver != null){
            cursor.setNotificationUri(contentResolver, uri);
        }
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update codes get a type; every other URI, including unmatched ones, falls
        // through to null instead of throwing as the data methods do.
        switch (uriMatcher.match(uri)) {
            case PLAYER_ACHIEVEMENT_UPDATE:
                return "playerProgressUpdateType";
            case PLAYER_UPDATE:
                return "playerUpdateType";
        }
        return null;
    }

    // used when inserting content into the content provider
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqLiteDatabase = database.getWritableDatabase();
        // A negative id means the insert failed; then Uri.EMPTY is returned and no observer is
        // notified.
        long id = sqLiteDatabase.insert(tableName, null, contentValues);

        Uri resultUri = Uri.EMPTY;
        if (id >= 0) {
            // The result URI is rebuilt from the table name, which works because each table name
            // equals its path segment; an insert through game/update/player/ with new id 7
            // therefore returns the game/player/ URI with 7 as its last segment.
            resultUri = ContentUris.withAppendedId(GameContentProvider.getUri(tableName), id);
            notifyChange(uri);
        }

        return resultUri;
    }

    // used when deleting content from the content provider.
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqLiteDatabase = database.getWritableDatabase();
        int numberOfRows = 0;
        // Only the database call is guarded: an unknown URI still throws from getTableName above,
        // while a failing delete is logged and reported as zero rows.
        try {
            numberOfRows = sqLiteDatabase.delete(tableName, selection, selectionArgs);
        }catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }
        if (numberOfRows > 0) {
            notifyChange(uri);
        }

        return numberOfRows;
    }

    // used when updating content in the content provider
    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqLiteDatabase = database.getWritableDatabase();
        // Unlike delete, failures here are not caught and reach the caller; an update that matches
        // no rows sends no notification.
        int numberOfRows = sqLiteDatabase.update(tableName, contentValues, selection, selectionArgs);
        if(numberOfRows > 0) {
            notifyChange(uri);
        }
        return numberOfRows;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] contentValueSet) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqLiteDatabase = database.getWritableDatabase();

        // All rows share one transaction, so observers are notified once for the whole batch.
        sqLiteDatabase.beginTransaction();

        try{
            int rowsInserted = 0;

            for(ContentValues contentValues : contentValueSet){
                // A row that fails makes insertOrThrow throw, which skips
                // setTransactionSuccessful, so endTransaction in the finally block rolls back
                // every row of the batch.
                long id = sqLiteDatabase.insertOrThrow(tableName, null, contentValues);
                if(id < 0){
                    break;
                }
                rowsInserted++;
            }

            if(rowsInserted >= 0){
                //commit the rows inserted so far
                sqLiteDatabase.setTransactionSuccessful();
                notifyChange(uri);
            }

            return rowsInserted;

        }finally {
            // Runs on every path, including exceptions, to close the transaction; it commits only
            // if setTransactionSuccessful was reached.
            sqLiteDatabase.endTransaction();
        }

    }

    // utility method that generates the table name based on the passed in uri
    private String getTableName(Uri uri) {
        // the tableName to be returned based on which case was identified using the uriMatcher
        String tableName;

        // uses the uriMatcher to identify which case we have to determine which tableName to pass back
        switch (uriMatcher.match(uri)) {
            // Item and update codes share the table of their collection code, so the id in an item
            // URI is not used to select a row.
            case ACHIEVEMENT:
            case ACHIEVEMENT_ITEM:
                tableName = "achievements";
                break;
            case CATEGORY:
            case CATEGORY_ITEM:
                tableName = "categories";
                break;
            case GAME_INFO:
            case GAME_INFO_ITEM:
                tableName = "game_info";
                break;
            case RULE_ACTION:
            case RULE_ACTION_ITEM:
                tableName = "rule_actions";
                break;
            case PLAYER_ACHIEVEMENT:
            case PLAYER_ACHIEVEMENT_ITEM:
            case PLAYER_ACHIEVEMENT_UPDATE:
                tableName = "player_progress";
                break;
            case PLAYER:
            case PLAYER_ITEM:
            case PLAYER_UPDATE:
                tableName = "player";
                break;
            case ACTION_TRACKER:
            case ACTION_TRACKER_ITEM:
                tableName = "player_actions";
                break;
            default:
                // Any URI not registered in the static block lands here; query, insert, update,
                // delete and bulkInsert all let this exception reach their caller.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return tableName;
    }

    @Nullable
    private ContentResolver getContentResolver() {
        // getContext can return null, in which case both cursor registration and change
        // notification are skipped.
        Context context = getContext();
        if (context == null) {
            return null;
        } else {
            return context.getContentResolver();
        }
    }

    private void notifyChange(@NonNull final Uri uri) {
        final ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            try {
                // A null observer means no observer is excluded from the notification; a
                // ConcurrentModificationException is swallowed so a failed notification never
                // fails the write that triggered it.
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // ignored
            }
        }
    }

}
