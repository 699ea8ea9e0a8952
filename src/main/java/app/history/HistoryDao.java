/*
 * Reads and writes the browser's history database through one SQLiteDatabase handle, which open()
 * must set before any other method runs. Each reader queries a single table, copies the cursor's
 * rows from first to last into a new list, and closes the cursor. Writers insert one ContentValues
 * row or run a DELETE, and they return early on input that is null, blank or the -1 id sentinel.
 * Table names come from HistoryDbHelper constants, except for the literal bookDb and bookmarks
 * tables.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.browser.model.BookmarkEntry;
import app.browser.model.DownloadViewHolder;
import app.browser.model.HistoryItem;
import app.browser.model.IndexHolder;
import app.browser.model.SiteEntry;
import app.browser.model.SearchEntry;
import app.browser.model.TabEntry;
import app.browser.model.UrlEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao {

    /**
     * Null until open() runs. Every query and insert goes through it, so calling any other method
     * first throws NullPointerException.
     */
    public SQLiteDatabase db;
    public final HistoryDbHelper helper;

    /**
     * Reads the bookmarks table in table order. Column 0 is b_title and column 1 is b_url,
     * following the order in cols.
     */
    public List<UrlEntry> getBookmarks() {
        List<UrlEntry> tab = new ArrayList<UrlEntry>();
        String[] cols = new String[]{"b_title", "b_url"};
        Cursor book = db.query("bookmarks", cols, null, null, null, null, null);
        // On an empty cursor moveToFirst leaves it past the last row, so the loop never runs and
        // an empty list is returned; every reader below behaves the same way.
        book.moveToFirst();
        while (!book.isAfterLast()) {
            UrlEntry ttm = new UrlEntry();
            ttm.title = book.getString(0);
            ttm.url = book.getString(1);
            tab.add(ttm);
            book.moveToNext();
        }
        book.close();
        return tab;
    }

    public HistoryDao(Context context) {
        helper = new HistoryDbHelper(context);
    }

    /**
     * The entry's path goes into the ordinal column of bookDb, and getBooks reads that column back
     * into path.
     */
    public void addBook(final BookmarkEntry book) {
        ContentValues books = new ContentValues();
        books.put("URL", book.url);
        books.put("title", book.title);
        books.put("ordinal", book.path);
        db.insert("bookDb", null, books);
    }

    public List<HistoryItem> getRecords() {
        List<HistoryItem> records = new ArrayList<HistoryItem>();
        String[] cols = new String[]{"title", "URL", "time"};
        // Sorted by time descending, so the newest visit comes first; time is read back as a long.
        Cursor rec = db.query(HistoryDbHelper.TABLE_NAME, cols, null, null, null, null, "time desc");
        rec.moveToFirst();
        while (!rec.isAfterLast()) {
            HistoryItem ttm = new HistoryItem();
            ttm.title = rec.getString(0);
            ttm.url = rec.getString(1);
            ttm.timestamp = rec.getLong(2);
            records.add(ttm);
            rec.moveToNext();
        }
        rec.close();
        return records;
    }

    public void addRecent(final SearchEntry recent) {
        // A query of only spaces is dropped, but a kept query is stored untrimmed, so " news" and
        // "news" become separate rows.
        if (recent.query == null || recent.query.trim().isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("recent_col", recent.query);
        db.insert(HistoryDbHelper.TABLE_NAME_RECENT, null, values);
    }

    public List<SearchEntry> getRecents() {
        ArrayList<SearchEntry> recents = new ArrayList<>();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_NAME_RECENT, new String[]{"recent_col"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SearchEntry entry = new SearchEntry();
            entry.query = cursor.getString(0);
            recents.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return recents;
    }

    /**
     * Returns the domain strings as they are, without wrapping them in an entry object.
     */
    public List<String> getAdBlockDomains() {
        ArrayList<String> exceptions = new ArrayList<>();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_AD_BLOCK_EXCEPTIONS, new String[]{"col_ad_block_exception_domain"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String domain = cursor.getString(0);
            exceptions.add(domain);
            cursor.moveToNext();
        }
        cursor.close();
        return exceptions;
    }

    /**
     * -1 means no id and is never stored. No duplicate check is made, so the same id can be
     * inserted more than once.
     */
    public void addId(int id) {
        if (id != -1) {
            ContentValues values = new ContentValues();
            values.put("ids", id);
            db.insert(HistoryDbHelper.TABLE_NAME_IDS, null, values);
        }
    }

    /**
     * Returns a raw List holding Integer values read with getInt.
     */
    public List getIds() {
        List ids = new ArrayList();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_NAME_IDS, new String[]{"ids"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int num = cursor.getInt(0);
            ids.add(num);
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    public List<SiteEntry> getSitePermissions() {
        ArrayList<SiteEntry> permissions = new ArrayList<>();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_SITE_PERMISSIONS, new String[]{"origins"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteEntry entry = new SiteEntry();
            entry.origin = cursor.getString(0);
            permissions.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return permissions;
    }

    /**
     * Each TabIds value becomes the index of a new IndexHolder.
     */
    public List<IndexHolder> getSavedTabIds() {
        ArrayList<IndexHolder> tids = new ArrayList<>();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_NAME_SAVE_RESTORE_TABS, new String[]{"TabIds"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IndexHolder itm = new IndexHolder();
            itm.index = cursor.getInt(0);
            tids.add(itm);
            cursor.moveToNext();
        }
        cursor.close();
        return tids;
    }

    /**
     * True when at least one downloading row has this id, because moveToFirst succeeds only on a
     * non-empty result. An id of -1 returns false without running a query.
     */
    public boolean isDownloading(int id) {
        boolean is = false;
        if (id != -1) {
            Cursor cursor = db.query(HistoryDbHelper.TABLE_NAME_DOWNLOADS, new String[]{"id"}, "id=?", new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                is = cursor.moveToFirst();
                cursor.close();
            }
        }
        return is;
    }

    /**
     * Compares the trimmed argument exactly with bookDb URLs. Null or blank input returns false
     * without a query, and a URL that differs only by a trailing slash does not match.
     */
    public boolean hasBook(String entry) {
        boolean has_book = false;
        if (entry != null && !entry.trim().isEmpty()) {
            Cursor book = db.query("bookDb", new String[]{"URL"}, "URL=?", new String[]{entry.trim()}, null, null, null);
            if (book != null) {
                has_book = book.moveToFirst();
                book.close();
            }
            return has_book;
        } else {
            return false;
        }
    }

    /**
     * Follows the same pattern as isDownloading against the ids column of ids_table, with the id
     * passed as a string argument.
     */
    public boolean hasId(int id) {
        boolean has = false;
        if (id != -1) {
            Cursor rec = db.query(HistoryDbHelper.TABLE_NAME_IDS, new String[]{"ids"}, "ids=?", new String[]{String.valueOf(id)}, null, null, null);
            if (rec != null) {
                has = rec.moveToFirst();
                rec.close();
            }
        }
        return has;
    }

    /**
     * Removes every recent-search row in one statement.
     */
    public void clearRecents() {
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_NAME_RECENT);
    }

    /**
     * The id is bound as a parameter, not joined into the SQL; null or empty ids are ignored.
     */
    public void deleteClosedTab(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_RECENTLY_CLOSED + " WHERE closed_tab_id = ?", new Object[]{id});
    }

    /**
     * Deletes every history row whose URL equals the trimmed argument, so all visits to that URL
     * go at once.
     */
    public void deleteRecord(String reString) {
        if (reString == null || reString.trim().isEmpty()) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_NAME + " WHERE URL = ?", new Object[]{reString.trim()});
    }

    public void deleteBook(final String ree) {
        if (ree == null || ree.trim().isEmpty()) {
            return;
        }
        db.execSQL("DELETE FROM bookDb WHERE URL = ?", new Object[]{ree.trim()});
    }

    /**
     * The blank check trims the argument, but the delete matches it as given. Only rows stored
     * with the same surrounding spaces are removed.
     */
    public void deleteRecent(String rec) {
        if (rec == null || rec.trim().isEmpty()) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_NAME_RECENT + " WHERE recent_col = ?", new Object[]{rec});
    }

    /**
     * -1 is ignored; any other id is written into the statement as a quoted literal.
     */
    public void deleteDownload(int id) {
        if (id == -1) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_NAME_DOWNLOADS + " WHERE id = \"" + id + "\"");
    }

    public void deleteAdBlockDomain(String domain) {
        if (domain == null || domain.isEmpty()) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_AD_BLOCK_EXCEPTIONS + " WHERE col_ad_block_exception_domain = ?", new Object[]{domain});
    }

    /**
     * Uses the same -1 guard as deleteDownload, with the id written as a quoted literal and
     * matched against TabIds.
     */
    public void deleteSavedTab(int id) {
        if (id == -1) {
            return;
        }
        db.execSQL("DELETE FROM " + HistoryDbHelper.TABLE_NAME_SAVE_RESTORE_TABS + " WHERE TabIds = \"" + id + "\"");
    }

    /**
     * Reads every recently closed row in table order, one TabEntry per row.
     */
    public List<TabEntry> getRecentlyClosed() {
        ArrayList<TabEntry> closed = new ArrayList<>();
        Cursor cursor = db.query(HistoryDbHelper.TABLE_RECENTLY_CLOSED,
                new String[]{"closed_tab_id", "closed_tab_title"},
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TabEntry entry = new TabEntry();
            entry.tabId = cursor.getInt(0);
            entry.url = cursor.getString(1);
            closed.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return closed;
    }

    /**
     * Ordered by URL ascending, so the list is alphabetical by address rather than in insertion
     * order.
     */
    public List<BookmarkEntry> getBooks() {
        List<BookmarkEntry> books = new ArrayList<BookmarkEntry>();
        String[] cols = new String[]{"URL", "title", "ordinal"};
        Cursor book = db.query("bookDb", cols, null, null, null, null, "URL");
        book.moveToFirst();
        while (!book.isAfterLast()) {
            BookmarkEntry ttm = new BookmarkEntry();
            ttm.url = book.getString(0);
            ttm.title = book.getString(1);
            ttm.path = book.getString(2);
            books.add(ttm);
            book.moveToNext();
        }
        book.close();
        return books;
    }

    /**
     * Returns a raw List holding one DownloadViewHolder per downloading row, in table order.
     */
    public List getDownloads() {
        List downloads = new ArrayList();
        String[] cols = new String[]{"d_URL", "id", "file_name", "mime_type"};
        Cursor cursor = db.query(HistoryDbHelper.TABLE_NAME_DOWNLOADS, cols, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DownloadViewHolder itm = new DownloadViewHolder();
            itm.fileName = cursor.getString(0);
            itm.downloadId = cursor.getInt(1);
            itm.mimeType = cursor.getString(2);
            itm.fileSize = cursor.getLong(3);
            downloads.add(itm);
            cursor.moveToNext();
        }
        cursor.close();
        return downloads;
    }

    /**
     * Must run before any other method. true asks the helper for a writable handle and false for a
     * readable one, and the first such call on a new install creates the tables through onCreate.
     */
    public void open(boolean writable) {
        db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

}
