/*
 * Defines the schema of the historyDb SQLite database at version 2 and supplies the table-name
 * constants that HistoryDao uses in its queries. SQLiteOpenHelper calls onCreate when a handle is
 * first requested and no database exists yet, and each CREATE TABLE statement there runs in order.
 * No column has a key or constraint, so duplicate rows and nulls are accepted.
 */
package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDbHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens or creates.
     */
    public static final String DATABASE_NAME = "historyDb";
    public static final String TABLE_NAME = "recordDb";
    public static final String TABLE_TAB_NAME = "tabDb";
    public static final String TABLE_NAME_RECENT = "recent_table";
    public static final String TABLE_NAME_SAVE_RESTORE_TABS = "saveRestoreTab";
    public static final String TABLE_NAME_DOWNLOADS = "downloading";
    public static final String TABLE_NAME_IDS = "ids_table";
    public static final String TABLE_SITE_PERMISSIONS = "site_permissions";
    public static final String TABLE_AD_BLOCK_EXCEPTIONS = "ad_block_table";
    public static final String TABLE_RECENTLY_CLOSED = "recently_closed";
    public Context context;

    public HistoryDbHelper(Context context) {
        // Version 2 is passed to SQLiteOpenHelper. A stored version lower than 2 makes the
        // framework call onUpgrade, and a higher one makes it call onDowngrade.
        super(context, DATABASE_NAME, null, 2);
        this.context = context;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are ignored
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " + TABLE_NAME + " ( " +
                "title text, " +
                "URL text, " +
                "time integer)";
        db.execSQL(createTable);
        String createTabTable = "CREATE TABLE " + TABLE_TAB_NAME + " ( " +
                "title text, " +
                "URL text, " +
                "filename text, " +
                "ordinal integer)";
        db.execSQL(createTabTable);
        // bookDb and bookmarks are named by literals, both here and in HistoryDao, rather than by
        // constants.
        String book = "CREATE TABLE bookDb ( " +
                "title text, " +
                "URL text, " +
                "ordinal integer)";
        db.execSQL(book);

        String book_mark = "CREATE TABLE bookmarks ( " +
                "b_title text, " +
                "b_url text)";
        db.execSQL(book_mark);

        String createRecentTable = "CREATE TABLE " + TABLE_NAME_RECENT + " ( " +
                "recent_col text)";
        db.execSQL(createRecentTable);

        String createTableNameSaveRestoreTabs = "CREATE TABLE " + TABLE_NAME_SAVE_RESTORE_TABS + " ( " +
                "TabIds integer)";
        db.execSQL(createTableNameSaveRestoreTabs);

        String createTableDownload = "CREATE TABLE " + TABLE_NAME_DOWNLOADS + " ( " +
                "id Integer, " +
                "d_URL text, " +
                "file_name text, " +
                "mime_type Integer)";
        db.execSQL(createTableDownload);

        // ids is declared text, so SQLite's text affinity stores the integers that HistoryDao
        // inserts as text. HistoryDao then reads them back with getInt and matches them with
        // string arguments.
        String createIdsTable = "CREATE TABLE " + TABLE_NAME_IDS + " ( "
                + "ids text)";
        db.execSQL(createIdsTable);

        String createSiteSettings = "CREATE TABLE " + TABLE_SITE_PERMISSIONS + " ( " +
                "origins text)";
        db.execSQL(createSiteSettings);

        String createBlockExceptionsTable = "CREATE TABLE " + TABLE_AD_BLOCK_EXCEPTIONS + " ( " +
                "col_ad_block_exception_domain text)";
        db.execSQL(createBlockExceptionsTable);

        String createRecentlyClosedTable = "CREATE TABLE " + TABLE_RECENTLY_CLOSED + " ( " +
                "closed_tab_id Integer, " +
                "closed_tab_title text)";
        db.execSQL(createRecentlyClosedTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the old and new version under the DatabaseHelper tag.
        Log.d("DatabaseHelper", "Updating table from " + oldVersion + " to " + newVersion);
    }

}
