/*
 * Orders filter items by matchIndex ascending, so earlier matches come first; it holds no state,
 * so one shared instance suffices.
 */
package app.browser.lists;

import java.util.Comparator;

public final class MatchPositionComparator implements Comparator {
    public static final MatchPositionComparator INSTANCE = new MatchPositionComparator();

    @Override
    public final int compare(Object item1, Object item2) {
        return Integer.compare(((BookmarkFilterAdapter.FilterItem) item1).matchIndex,
            ((BookmarkFilterAdapter.FilterItem) item2).matchIndex);
    }
}
