/*
 * Seeds bookDb with the default home tiles when load is called, and returns the whole table
 * afterwards. A default is inserted only when hasBook finds no row with its URL. So repeated calls
 * add no duplicates, and a deleted default tile is added back on the next call.
 */
package app.browser.ui;

import android.content.Context;

import app.browser.model.BookmarkEntry;
import app.history.HistoryDao;

import java.util.List;

/**
 * The home tiles of a first start: the special tiles HomeTileAdapter draws by their URL ("aaa"
 * settings, "aaaa" downloads, "aaaaa" more apps, "aaaaaa" the ads tile, "zzzzzzzzzzzzz" the add
 * tile) and a few popular sites, which also fill the top-sites row. Tiles missing from bookDb are
 * added there, then bookDb is read back in its usual URL order.
 */
public final class HomeTileDefaults {
    /**
     * Each row holds a URL, a title and a path, in the order BookmarkEntry takes them; only the
     * add tile has a path.
     */
    static final String[][] TILES = {
            {"aaa", "Settings", null},
            {"aaaa", "Downloads", null},
            {"aaaaa", "More apps", null},
            {"aaaaaa", "Free Games", null},
            {"https://www.google.com", "Google", null},
            {"https://www.youtube.com", "YouTube", null},
            {"https://www.facebook.com", "Facebook", null},
            {"https://twitter.com", "Twitter", null},
            {"https://www.amazon.com", "Amazon", null},
            {"https://www.wikipedia.org", "Wikipedia", null},
            {"https://www.instagram.com", "Instagram", null},
            {"https://www.yahoo.com", "Yahoo", null},
            // The add tile needs a path: HomeTileAdapter only checks its URL on tiles with one.
            {"zzzzzzzzzzzzz", "Add", "add"},
    };

    private HomeTileDefaults() {
    }

    public static List<BookmarkEntry> load(Context context) {
        HistoryDao dao = new HistoryDao(context);
        // Opened with the same flag that TileEditDialogListener uses, and closed through its
        // helper once the list has been read.
        dao.open(true);
        for (String[] tile : TILES) {
            if (!dao.hasBook(tile[0])) {
                dao.addBook(new BookmarkEntry(tile[0], tile[1], tile[2]));
            }
        }
        // Read back after the inserts, so the result holds both the defaults and any rows already
        // stored.
        List<BookmarkEntry> tiles = dao.getBooks();
        dao.helper.close();
        return tiles;
    }
}
