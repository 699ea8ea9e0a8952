/*
 * Holds the MockActivity for BookmarksAdapter.BookmarkListener; BookmarkMenuListener reaches
 * bookmarks and dialogs through it.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MockActivity;

import app.browser.lists.BookmarksAdapter;

public class MockActivityHolder implements BookmarksAdapter.BookmarkListener {
    public final MockActivity activity;

    public MockActivityHolder(MockActivity activity) {
        this.activity = activity;
    }
}
