/*
 * Keeps one shared, reference-counted SQLite connection for the app. getInstance hands out a
 * single handler, and openDatabase opens the writable database only for the first caller while
 * closeDatabase closes it when the last caller releases it, so each successful open must be paired
 * with exactly one close. The replace, insert, update and delete helpers each wrap one statement
 * in such a pair. When the database is first created, the schema is read from a bundled SQL asset
 * and run inside one transaction.
 */
package hu.jalmetra.scormplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hu.jalmetra.scormplayer.util.Toolkit;

import java.util.Locale;
import java.util.StringTokenizer;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "SCORMPlayer.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TAG = "DataBaseHandler";
    private static DatabaseHandler databaseHandler = null;
    /**
     * Only the context from the first getInstance call is stored; later calls reuse the existing
     * handler and ignore their context, and onCreate uses this one to reach the assets.
     */
    private static Context context = null;

    private SQLiteDatabase db;
    /**
     * Counts open calls not yet matched by closeDatabase. For example, two nested opens give 2,
     * the first close gives 1 and leaves db open, and the second close gives 0 and closes it.
     */
    private int openCounter;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DatabaseHandler.context = context;
    }

    public static synchronized DatabaseHandler getInstance(Context context) {
        if(databaseHandler == null) {
            databaseHandler = new DatabaseHandler(context);
        }
        return databaseHandler;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if(openCounter == 1) {
            try {
                db = getWritableDatabase();
            } catch (RuntimeException e) {
                // The callers close only what was opened, so a failed open is not counted.
                openCounter--;
                throw e;
            }
        }
        return db;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        if(openCounter == 0) {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AssetManager am = context.getAssets();

        try {
            //create tables
            String sql = Toolkit.inputStreamToString(am.open("sql/scormdb.sql"));
            executeBatchSql(db, sql);
            if (db.getVersion()>DATABASE_VERSION) onUpgrade(db, 1, db.getVersion());

        } catch(Exception e) {
            // Errors from reading or running the script are logged and swallowed, so onCreate
            // returns normally even when no tables were created.
            Log.e(TAG, "Exception on creating database", e);
        }
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long replace(String tableName, String nullColumnHack, ContentValues initialValues) throws SQLException {
        SQLiteDatabase db = null;
        long ret;
        try {
            db = openDatabase();
            ret = db.replace(tableName, nullColumnHack, initialValues);

        } finally {
            // If openDatabase threw, db is still null and the counter was already restored, so
            // closing here would unbalance it.
            if(db != null) {
                closeDatabase();
            }
        }
        return ret;
    }

    public long insert(String tableName, String nullColumnHack, ContentValues initialValues) throws SQLException {
        SQLiteDatabase db = null;
        long ret;
        try {
            db = openDatabase();
            ret = db.insert(tableName, nullColumnHack, initialValues);

        } finally {
            if(db != null) {
                closeDatabase();
            }
        }
        return ret;
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) throws SQLException {
        SQLiteDatabase db = null;
        int ret;
        try {
            db = openDatabase();
            ret = db.update(tableName, values, whereClause, whereArgs);

        } finally {
            if(db != null) {
                closeDatabase();
            }
        }
        return ret;
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) throws SQLException {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();

            // The count of deleted rows returned by SQLite is discarded.
            db.delete(tableName, whereClause, whereArgs);
        } finally {
            if(db != null) {
                closeDatabase();
            }
        }
    }


    private void executeBatchSql(SQLiteDatabase db, String schema) throws SQLException {
        // Splits on every semicolon, so the script may use semicolons only as statement
        // terminators.
        StringTokenizer tokens = new StringTokenizer(schema, ";", false);
        try {
            db.beginTransaction();
            while (tokens.hasMoreTokens())
            {
                String s = tokens.nextToken();
                // The batch already runs in its own transaction, so any token containing the
                // script's BEGIN or COMMIT TRANSACTION text is skipped. Blank tokens, such as the
                // one after a final semicolon, are skipped too.
                if(!s.toUpperCase(Locale.ENGLISH).contains("BEGIN TRANSACTION") && !s.toUpperCase(Locale.ENGLISH).contains("COMMIT TRANSACTION") && !Toolkit.isNullOrEmpty(s.trim())) {
                    db.execSQL(s);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if(db != null) {
                // Commits only if setTransactionSuccessful was reached; a failing statement rolls
                // back the whole schema.
                db.endTransaction();
            }
        }
    }

}
