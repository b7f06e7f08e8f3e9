/*
 * Opens one shared SQLite database file in the app's databases directory, creating the "books" and
 * "highlights" tables and adding two books columns when an older file lacks them. getDatabase runs
 * initDb on every access, so callers need no separate setup step: initDb returns at once while the
 * cached handle is open and reopens it after it has been closed. Table setup runs inside one
 * transaction after journaling is switched off. Inserts and updates both fetch the handle through
 * getDatabase and log failures they catch rather than passing them on.
 */
package com.norterex.app.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.norterex.app.utils.KsLog;

import java.io.File;
import java.io.IOException;

public class ManagerDB {

    public static final String TAG = "ManagerDB";

    // the default DB's file name
    private static final String DB_FILENAME = "norterex.db";
    // DB and tables
    private static SQLiteDatabase db;

    /**
     * Being static and synchronized, this locks on the class, so only one thread at a time can
     * test, open and set up the shared handle.
     */
    public static synchronized void initDb(Context context) throws IOException {
        if (db != null){
            if( db.isOpen()) {
                return; //already open and initialized
            }
            // A closed handle is dropped so the open below replaces it instead of returning early.
            db = null;
        }
        File f = getDatabasePath(context);
        try {
            db = SQLiteDatabase.openOrCreateDatabase(f, null);
            try{
                // If createTables throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the schema changes back.
                db.beginTransaction();
                createTables();
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }

        } catch (SQLiteCantOpenDatabaseException e){
            // Only a can't-open failure is caught here; db then stays null and getDatabase hands
            // that null to its callers. Other exceptions leave initDb and are caught in
            // getDatabase.
            KsLog.d(TAG, e.getMessage());
        }

    }

    /**
     * Package-private; ManagerBooks fetches its handle here before every query and delete.
     */
    static SQLiteDatabase getDatabase(Context context){
        try {
            initDb(context);
        } catch (Exception e) {
            e.printStackTrace();
            KsLog.e("[DBManager]", "getDatabase fail to initDb");
        }
        return db;
    }

    private static void createTables() {
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("PRAGMA journal_mode = OFF", null);
        } finally{
            if( cursor != null)
                cursor.close();
        }
        createdDbTables();
    }

    /**
     * Create all needed tables in database.<br>
     * This function will create "books", "highlights".
     */
    private static void createdDbTables() {
        StringBuffer sb = new StringBuffer();
        // IF NOT EXISTS lets this run on every open of an existing file without touching its data.
        sb.append("CREATE TABLE IF NOT EXISTS 'books' (");
        sb.append("'_id' integer primary key autoincrement,");
        sb.append("'server_book_id' varchar(18) NOT NULL,");
        sb.append("'book_url' varchar(40),");
        sb.append("'book_lang' varchar(10),");
        sb.append("'book_drm' varchar(10),");
        sb.append("'book_version' integer,");
        sb.append("'book_title' varchar(40),");
        sb.append("'page_offset' varchar(100)");
        sb.append(")");
        db.execSQL(sb.toString());
        StringBuffer highlightsSB = new StringBuffer();
        highlightsSB.append("CREATE TABLE IF NOT EXISTS 'highlights' (");
        highlightsSB.append("'_id' integer primary key autoincrement,");
        highlightsSB.append("'server_book_id' varchar(20) NOT NULL,");
        highlightsSB.append("'start_loc' varchar(40) DEFAULT NULL,");
        highlightsSB.append("'end_loc' varchar(40) DEFAULT NULL,");
        highlightsSB.append("'is_note' varchar(10) DEFAULT '0',");
        highlightsSB.append("'page' varchar(10) DEFAULT '0',");
        highlightsSB.append("'text' varchar(1024) DEFAULT NULL,");
        highlightsSB.append("'note_text' varchar(1024) DEFAULT NULL,");
        highlightsSB.append("'index_num' varchar(10) DEFAULT '0',");
        highlightsSB.append("'type' varchar(10) DEFAULT '1',");
        highlightsSB.append("'start_highlight_pos' varchar(20) DEFAULT '0',");
        highlightsSB.append("'end_highlight_pos' varchar(20) DEFAULT '0',");
        highlightsSB.append("'book_id' varchar(100) DEFAULT NULL,");
        highlightsSB.append("'bookmark_name' varchar(1024) DEFAULT NULL,");
        highlightsSB.append("'highlight_color' varchar(10) DEFAULT '0'");
        highlightsSB.append(")");
        db.execSQL(highlightsSB.toString());

        // The CREATE statement already has both columns, so these only alter a books table that
        // was created without them; they must run after the table exists.
        addBookTitleFieldIfMissing();
        addPageOffsetFieldIfMissing();
    }

    /**
     * Insert data to the specify table in database.
     *
     * @param tableID
     *     1 for the books table, 2 for the highlights table.
     */
    public static void insertDataToDbTable(Context context, int tableID,
                                           ContentValues values) throws IOException {
        SQLiteDatabase db = ManagerDB.getDatabase(context);
        // Any tableID other than 1 or 2 inserts nothing and returns silently.
        switch (tableID) {
            case 1:
                try {
                    db.insert("books", null, values);
                } catch (SQLiteConstraintException e) {
                    KsLog.e("[DBManager]", "insert DATABASE TABLE BOOKS Constraint fail");
                }
                break;
            case 2:
                try {
                    // insert returns the new row id, or -1 when the row was not added, and that
                    // value is logged.
                    String id = Integer.toString((int) db.insert("highlights", null, values));
                    KsLog.i(TAG, id);
                } catch (SQLiteConstraintException e) {
                    KsLog.e("[DBManager]", "insert DATABASE TABLE HIGHLIGHTS Constraint fail");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Update data in the books table.
     *
     * @return
     *     Return the number of rows affected, and return 0 in other cases.
     */
    public static int updateDataInDbTable(Context context, ContentValues values,
                                          String where, String[] whereArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = ManagerDB.getDatabase(context);
        try {
            // A null where clause updates every row of books; the count returned is what SQLite
            // reports as changed.
            rowsUpdated = db.update("books", values, where, whereArgs);
        } catch (Exception e) {
            KsLog.e("[DBManager]", "insert DATABASE TABLE BOOKS Constraint fail");
        }
        return rowsUpdated;
    }

    /**
     * Get the local DB file, creating it if it does not exist.
     */
    private static File getDatabasePath(Context context) {
        makeDatabaseDirectory(context);
        File dbFile = context.getDatabasePath(DB_FILENAME);
        // A failure to create the empty file is only printed; openOrCreateDatabase still tries to
        // create it itself.
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return dbFile;
    }

    /**
     * Make sure the databases directory of the app exists.
     */
    private static void makeDatabaseDirectory(Context context) {
        // The parent of the database path is the directory that must exist before the file can be
        // created in it.
        File dataDir = context.getDatabasePath(DB_FILENAME).getParentFile();
        if (!dataDir.isDirectory()) {
            dataDir.mkdirs();
        }
    }

    /**
     * add field "book_title" to DB
     * check if field "book_title" exist in the books table. If it is not exist, then add the field.
     */
    private static void addBookTitleFieldIfMissing() {
        String fieldBookTitle = "book_title";
        // The query is run only for its column names; getColumnIndex returns -1 when the column is
        // absent. The cursor is closed at the end but not in a finally block.
        Cursor cursor = db.rawQuery("SELECT * FROM books", null);
        if (cursor.getColumnIndex(fieldBookTitle) < 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append("books").append(" ADD COLUMN ").append(fieldBookTitle).append(" varchar(100)");
            db.execSQL(sb.toString());
        }
        cursor.close();
    }

    /**
     * add field "page_offset" to DB
     * check if field "page_offset" exist in the books table. IF it is not exist, then add the field.
     */
    private static void addPageOffsetFieldIfMissing() {
        String fieldPageOffset = "page_offset";
        // Same check as for book_title, run on a fresh cursor after that column may have been
        // added.
        Cursor cursor = db.rawQuery("SELECT * FROM books", null);
        if (cursor.getColumnIndex(fieldPageOffset) < 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("ALTER TABLE ").append("books").append(" ADD COLUMN ").append(fieldPageOffset).append(" varchar(1024)");
            db.execSQL(sb.toString());
        }
        cursor.close();
    }
}
