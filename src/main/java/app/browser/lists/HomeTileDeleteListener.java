/*
 * Deletes the tile at the adapter's selected position: removes its bookmark from the store by url,
 * drops it from the tiles list, closes the database helper, animates the row out and closes the
 * popup.
 */
package app.browser.lists;

import android.view.View;

import app.browser.model.BookmarkEntry;

final class HomeTileDeleteListener implements View.OnClickListener {

    private final HomeTileAdapter adapter;

    HomeTileDeleteListener(final HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.store.open(true);
        adapter.store.deleteBook(adapter.tiles.get(adapter.selectedPosition).url);
        final BookmarkEntry tile = adapter.tiles.get(adapter.selectedPosition);
        adapter.tiles.remove(tile);
        adapter.store.helper.close();

        adapter.notifyItemRemoved(adapter.selectedPosition);

        adapter.popup.dismiss();

    }
}
