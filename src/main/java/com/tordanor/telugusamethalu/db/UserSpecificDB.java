/*
 * Keeps per-user data in its own SQLite file: a list of favorite proverb ids and, for each key
 * type, the ids already handed out as random picks. Each method opens a writable database, runs
 * one query, insert or delete, and closes it. onCreate makes the favorites table, while
 * getRandomKeysStored creates the random keys table on demand, so addRandomKey and
 * removeAllRandomKeys expect it to have run first on a fresh database; ProverbsDB calls it first
 * in getRandomProverb.
 */
package com.tordanor.telugusamethalu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database to store user specific data such as favorite proverbs and random keys
 */
public class UserSpecificDB extends SQLiteOpenHelper {
    private static final String LOG_TAG = UserSpecificDB.class.getSimpleName();

    //Database details
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "favproverbs";

    //Table Details
    // 1. Favorite Proverbs
    private static final String TABLE_FAVORITE_PROVERBS = "favproverb";
    private static final String COLUMN_PROVERB_ID = "proverbId";

    /**
     * IF NOT EXISTS lets the statement run without error when the table is already there; ids are
     * stored as text.
     */
    private static String SQL_CREATE_TABLE_FAVORITE_PROVERBS = String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR);", TABLE_FAVORITE_PROVERBS, COLUMN_PROVERB_ID);

    // 2. Random Keys
    private static final String TABLE_RANDOM_KEYS = "randomkeys";
    private static final String COLUMN_RANDOM_KEY_TYPE = "keytype";
    private static final String COLUMN_RANDOM_KEY_VALUE = "value";

    /**
     * Each row pairs a key type with one id already picked for it, and rows for several types
     * share the table.
     */
    private static String SQL_CREATE_TABLE_RANDOM_KEYS = String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR, %s VARCHAR);", TABLE_RANDOM_KEYS, COLUMN_RANDOM_KEY_TYPE, COLUMN_RANDOM_KEY_VALUE);


    public UserSpecificDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the favorites table is made here; the random keys table is created later, on demand, in
     * getRandomKeysStored.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_FAVORITE_PROVERBS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //Favorite Specific method
    public ArrayList<String> getFavoriteProverbs() {
        // Ids come back as strings in the order the table returns them; on SQLiteException the ids
        // read so far are returned.
        ArrayList<String> favproverbs = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_FAVORITE_PROVERBS, new String[]{COLUMN_PROVERB_ID}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String favProverbId = cursor.getString(cursor.getColumnIndex(COLUMN_PROVERB_ID));
                    favproverbs.add(favProverbId);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return favproverbs;
    }

    public void addFavoriteProverb(String favProverbId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PROVERB_ID, favProverbId);
        // No duplicate check happens here. The second argument lets insert write a row of NULLs if
        // cv were empty, and insert reports failure through its return value rather than by
        // throwing.
        db.insert(TABLE_FAVORITE_PROVERBS, COLUMN_PROVERB_ID, cv);    // insert the content value in DB
        db.close();
    }

    public void removeFavoriteProverb(String favProverbId) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row holding this id, so any duplicates are removed together.
        db.delete(TABLE_FAVORITE_PROVERBS, COLUMN_PROVERB_ID + "=?", new String[]{favProverbId});
        db.close();
    }

    //Random Keys Specific method
    public ArrayList<String> getRandomKeysStored(String keyType) {
        // On a database without the random keys table, the table is created and an empty list
        // returned, which callers treat as nothing shown yet.
        ArrayList<String> randomKeys = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();
        if (!isTableExists(db, TABLE_RANDOM_KEYS)) {
            db.execSQL(SQL_CREATE_TABLE_RANDOM_KEYS);
            db.close();
        } else {
            Cursor cursor = null;
            try {
                // Selects only the values stored under this key type.
                cursor = db.query(TABLE_RANDOM_KEYS, new String[]{COLUMN_RANDOM_KEY_VALUE}, String.format("%s = '%s'", COLUMN_RANDOM_KEY_TYPE, keyType), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String storedKey = cursor.getString(cursor.getColumnIndex(COLUMN_RANDOM_KEY_VALUE));
                        randomKeys.add(storedKey);
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, "Could not create or Open the database");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return randomKeys;
    }

    public void addRandomKey(String keyType, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RANDOM_KEY_TYPE, keyType);
        cv.put(COLUMN_RANDOM_KEY_VALUE, value);
        db.insert(TABLE_RANDOM_KEYS, null, cv);    // insert the content value in DB
        db.close();
    }

    /**
     * Clears the picks recorded for one key type and leaves other types' rows, which restarts that
     * type's cycle.
     */
    public void removeAllRandomKeys(String keyType) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_RANDOM_KEYS, COLUMN_RANDOM_KEY_TYPE + "=?", new String[]{keyType});
        db.close();
    }

    //Generic method helper
    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        // Asks sqlite_master for a table of this name; a null name, or a null or closed database,
        // counts as absent.
        boolean isExists = false;

        if (tableName != null && db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                isExists = (count > 0);
            }
        }

        return isExists;
    }
}
