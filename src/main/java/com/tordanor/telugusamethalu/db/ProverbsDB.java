/*
 * Serves read access to a proverbs database and routes favorites and random-pick bookkeeping to a
 * companion UserSpecificDB. The database is replaced as a whole by copying a bundled asset over
 * the helper's own database file. getInstance creates both helpers together and keeps them in
 * static fields. Query methods build SQL text and run it through getProverbsFromDB, getRecordCount
 * or getWidgetProverbsCount, and each of those closes the cursor, the database and the helper in
 * its finally block, so every call reopens the file. Random picks read the keys already shown for
 * a key type, choose an offset among the rest of the v_proverbs view, and record the picked id.
 */
package com.tordanor.telugusamethalu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.materialdesign.util.LibUtil;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProverbsDB extends SQLiteOpenHelper {
    private static final String LOG_TAG = ProverbsDB.class.getSimpleName();
    /**
     * Lazily created singleton; getInstance creates it together with userDb, so both are non-null
     * after the first call.
     */
    private static ProverbsDB instance = null;
    private static UserSpecificDB userDb = null;
    /**
     * Static so copyDataBase can reach the assets and openOrCreateDatabase; the constructor,
     * called only from getInstance, sets it.
     */
    private static Context mContext;

    //Database file name to copy from Asset
    private static final String DB_FILE_NAME = "proverbs_live.sqlite";

    //Database details
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "proverbscore";
    private String DB_PATH;

    //Proverbs table details
    private static final String TABLE_PROVERBS = "proverbs";
    private static final String COLUMN_PROVERB_ID = "id";
    private static final String COLUMN_PROVERB_TEXT = "ptext";
    private static final String COLUMN_PROVERB_MEANING = "meaning";

    //View details
    private static final String VIEW_WIDGET_PROVERBS = "v_proverbs";

    private ProverbsDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // Directory holding the helper's database file plus a trailing slash, so DB_PATH + DB_NAME
        // names the same file the helper opens and copyDataBase overwrites.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static ProverbsDB getInstance(Context context) {
        if (instance == null) {
            instance = new ProverbsDB(context);
            userDb = new UserSpecificDB(context);
        }
        return instance;
    }

    /**
     * No schema is created or migrated here; the proverbs table and v_proverbs view come from the
     * asset that copyDataBase writes over the database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the database file with the bundled asset byte for byte. An IOException from opening
     * or copying goes to the caller, whose version check then neither saves the new version nor
     * proceeds.
     */
    public void copyDataBase() throws IOException {
        Log.e(LOG_TAG, "start - copyDataBase");

        // Makes sure the database file exists before it is opened for writing as a plain file.
        if (!checkDbExists()) {
            mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }

        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open("db/" + DB_FILE_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // read, so a final partial buffer of 300 bytes writes 300, not 1024.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        Log.e(LOG_TAG, "end - copyDataBase");
    }


    /**
     * Check db exists or not.
     */
    private boolean checkDbExists() {
        // Returns true when the helper can open the database for reading without an
        // SQLiteException; the handle is closed at once because only the outcome matters.
        SQLiteDatabase checkDB = null;
        try {
            checkDB = getReadableDatabase();
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return (checkDB != null) ? true : false;
    }

    //Proverbs specific methods
    public ArrayList<Proverb> getProverbs() {
        // An empty condition means no WHERE clause, so every row of the proverbs table is
        // returned.
        return getProverbsFromDB("");
    }

    public ArrayList<Proverb> getProverbs(List<String> proverbIds) {
        String condition = "";
        if (!proverbIds.isEmpty()) { //reacords are mandatory
            // List.toString gives "[4, 9]"; stripping the brackets leaves "4, 9", so the clause is
            // "id in (4, 9)" with unquoted values. An empty list adds no clause and returns the
            // whole table.
            condition = String.format("%s in (%s)", COLUMN_PROVERB_ID, proverbIds.toString().replaceAll("\\[", "").replaceAll("\\]", ""));
        }
        return getProverbsFromDB(condition);
    }

    public ArrayList<Proverb> filterProverbs(Proverb.SearchCondition operator, String search) {
        ArrayList<String> whereConditionsList = new ArrayList<String>();
        String condition = "";
        if (!TextUtils.isEmpty(search)) {
            //Escape quotes so the search text stays a string literal
            search = search.replace("'", "''");
            // The %% in each pattern becomes a literal % wildcard: CONTAINS with "abc" yields
            // ptext like '%abc%', STARTS_WITH yields 'abc%', ENDS_WITH yields '%abc'; any other
            // operator, null included, falls through to an exact match.
            if (operator == Proverb.SearchCondition.STARTS_WITH) {
                whereConditionsList.add(String.format("%s like '%s%%'", COLUMN_PROVERB_TEXT, search));
            } else if (operator == Proverb.SearchCondition.ENDS_WITH) {
                whereConditionsList.add(String.format("%s like '%%%s'", COLUMN_PROVERB_TEXT, search));
            } else if (operator == Proverb.SearchCondition.CONTAINS) {
                whereConditionsList.add(String.format("%s like '%%%s%%'", COLUMN_PROVERB_TEXT, search));
            } else {
                //EQUALS if default
                whereConditionsList.add(String.format("%s = '%s'", COLUMN_PROVERB_TEXT, search));
            }
        }

        if (!whereConditionsList.isEmpty()) {
            // The list holds at most one entry here. With no search text the whole table is
            // returned.
            condition = TextUtils.join(" AND ", whereConditionsList);
        }
        return getProverbsFromDB(condition);
    }

    public ArrayList<Proverb> filterProverbs(List<String> proverbIds, Proverb.SearchCondition operator, String search) {
        ArrayList<String> whereConditionsList = new ArrayList<String>();
        String condition = "";
        // Both parts are optional and joined by AND, so ids [5] with CONTAINS "rain" give "id in
        // (5) AND ptext like '%rain%'"; with neither part the whole table is returned.
        if (!proverbIds.isEmpty()) {
            whereConditionsList.add(String.format("%s in (%s)", COLUMN_PROVERB_ID, proverbIds.toString().replaceAll("\\[", "").replaceAll("\\]", "")));
        }

        if (!TextUtils.isEmpty(search)) {
            //Escape quotes so the search text stays a string literal
            search = search.replace("'", "''");
            if (operator == Proverb.SearchCondition.STARTS_WITH) {
                whereConditionsList.add(String.format("%s like '%s%%'", COLUMN_PROVERB_TEXT, search));
            } else if (operator == Proverb.SearchCondition.ENDS_WITH) {
                whereConditionsList.add(String.format("%s like '%%%s'", COLUMN_PROVERB_TEXT, search));
            } else if (operator == Proverb.SearchCondition.CONTAINS) {
                whereConditionsList.add(String.format("%s like '%%%s%%'", COLUMN_PROVERB_TEXT, search));
            } else {
                //EQUALS if default
                whereConditionsList.add(String.format("%s = '%s'", COLUMN_PROVERB_TEXT, search));
            }
        }

        if (!whereConditionsList.isEmpty()) {
            condition = TextUtils.join(" AND ", whereConditionsList);
        }
        return getProverbsFromDB(condition);
    }

    public Proverb getRandomProverb(String keyType) {
        Proverb proverb = null;

        ArrayList<String> storedKeys = userDb.getRandomKeysStored(keyType);
        // getRandomKeysIndex must run before the exclusion clause is built: when every proverb has
        // been shown it clears storedKeys in place, so the query below then picks from the whole
        // view.
        int indexToPick = getRandomKeysIndex(keyType, storedKeys);

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            String where = "";
            // Keys become quoted strings: ["3", "7"] prints as "[3, 7]", becomes "3','7" after the
            // replacements, and the wrapping gives NOT IN ('3','7').
            if (storedKeys != null && !storedKeys.isEmpty()) {
                where = String.format(" WHERE %s NOT IN ('%s')", COLUMN_PROVERB_ID, storedKeys.toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(", ", "','"));
            }
            // LIMIT offset,1 skips indexToPick rows of the remaining view and returns the next
            // one; an offset past the end yields no row, and the method then returns null.
            String query = String.format("SELECT * FROM %s %s LIMIT %d,1", VIEW_WIDGET_PROVERBS, where, indexToPick);
            Log.e(LOG_TAG, "getRandomProverb = " + query);
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_PROVERB_ID)));
                String text = cursor.getString(cursor.getColumnIndex(COLUMN_PROVERB_TEXT));
                String meaning = cursor.getString(cursor.getColumnIndex(COLUMN_PROVERB_MEANING));

                proverb = new Proverb(id, text, meaning);
                // Recording the id keeps it out of later picks for the same key type until that
                // type's cycle is reset.
                userDb.addRandomKey(keyType, id);
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            // Closes the helper as well, so the next query reopens the database; every query
            // method here ends the same way.
            close();
        }

        return proverb;
    }

    public ArrayList<String> getFavoriteProverbsIds() {
        return userDb.getFavoriteProverbs();
    }

    public ArrayList<Proverb> getFavoriteProverbs() {
        ArrayList<Proverb> fProverbs = new ArrayList<Proverb>();
        ArrayList<String> favProverbIds = new ArrayList<String>();
        // The placeholder id keeps the list non-empty, so getProverbs always builds an "in" clause
        // and does not fall back to the whole table when there are no favorites.
        favProverbIds.add("0"); // To avoid mandatory condition
        favProverbIds.addAll(getFavoriteProverbsIds());
        fProverbs.addAll(getProverbs(favProverbIds));
        // Ordering follows Proverb's natural ordering.
        Collections.sort(fProverbs);
        return fProverbs;
    }

    public void addFavoriteProverb(String favProverbId) {
        ArrayList<String> favProverbIds = getFavoriteProverbsIds();
        // Checking first keeps the favorites table free of duplicates, because UserSpecificDB
        // inserts without checking.
        if (!favProverbIds.contains(favProverbId)) {
            userDb.addFavoriteProverb(favProverbId);
        }
    }

    public void removeFavoriteProverb(String favProverbId) {
        ArrayList<String> favProverbIds = getFavoriteProverbsIds();
        if (favProverbIds.contains(favProverbId)) {
            userDb.removeFavoriteProverb(favProverbId);
        }
    }

    /**
     * Counts the base table, while getWidgetProverbsCount counts the v_proverbs view that the
     * random picks read.
     */
    public int getProverbsCount() {
        return getRecordCount(TABLE_PROVERBS);
    }

    public int getWidgetProverbsCount() {
        return getWidgetProverbsCount(null);
    }

    /**
     * Gets the count of records available in a table with the given name
     *
     * @param tableName : name of the table
     */
    private int getRecordCount(String tableName) {
        return getRecordCount(tableName, "");
    }

    /**
     * Returns 0 when the query throws SQLiteException or yields no row.
     */
    private int getRecordCount(String tableName, String condition) {
        int recordCount = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT COUNT(1) FROM %s", tableName);
            if (!TextUtils.isEmpty(condition)) {
                sql += " WHERE " + condition;
            }
            Log.e(LOG_TAG, "getRecordCount = " + sql);
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                recordCount = cursor.getInt(0);  //The 0 is the column index, we only have 1 column, so the index is 0
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            close();
        }

        return recordCount;
    }


    /**
     * Builds one Proverb per row, reading id as an integer and turning it back into a string; on
     * SQLiteException the rows gathered so far are returned.
     */
    private ArrayList<Proverb> getProverbsFromDB(String condition) {
        ArrayList<Proverb> proverbsList = new ArrayList<Proverb>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s", TABLE_PROVERBS);
            if (!TextUtils.isEmpty(condition)) {
                sql += " WHERE " + condition;
            }
            Log.e(LOG_TAG, "getProverbsFromDB = " + sql);
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_PROVERB_ID)));
                    String text = cursor.getString(cursor.getColumnIndex(COLUMN_PROVERB_TEXT));
                    String meaning = cursor.getString(cursor.getColumnIndex(COLUMN_PROVERB_MEANING));

                    Proverb proverb = new Proverb(id, text, meaning);
                    proverbsList.add(proverb);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            close();
        }

        return proverbsList;
    }

    /**
     * Counts v_proverbs rows whose id is not among storedKeys, quoting them as getRandomProverb
     * does; null or empty storedKeys counts the whole view.
     */
    private int getWidgetProverbsCount(ArrayList<String> storedKeys) {
        int proverbsCount = 0;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            String query = String.format("SELECT COUNT(%s) FROM %s", COLUMN_PROVERB_ID, VIEW_WIDGET_PROVERBS);
            if (storedKeys != null && !storedKeys.isEmpty()) {
                query += String.format(" WHERE %s NOT IN ('%s')", COLUMN_PROVERB_ID, storedKeys.toString().replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(", ", "','"));
            }
            Log.e(LOG_TAG, "getWidgetProverbsCount = " + query);
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                proverbsCount = cursor.getInt(0);  //The 0 is the column index, we only have 1 column, so the index is 0
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            close();
        }

        return proverbsCount;
    }

    /**
     * Picks the upper bound for the random offset. With no stored keys the count cached in
     * preferences is used. Otherwise the unseen rows are counted, and 0 means every proverb was
     * shown for this type, so the list and the stored keys are cleared and the full count is used,
     * which starts a new cycle. With 50 widget proverbs and 50 stored keys the count is 0, the
     * keys reset, and the draw uses 50.
     */
    private int getRandomKeysIndex(String keyType, ArrayList<String> storedKeys) {
        int maxIndex;
        if (storedKeys.isEmpty()) {
            maxIndex = PreferencesUtil.instance().getWidgetProverbsCount();
        } else {
            maxIndex = getWidgetProverbsCount(storedKeys);
            if (maxIndex == 0) {
                storedKeys.clear();
                maxIndex = PreferencesUtil.instance().getWidgetProverbsCount();
                userDb.removeAllRandomKeys(keyType);
            }
        }

        return LibUtil.generateRandomNumber(maxIndex);
    }
}
