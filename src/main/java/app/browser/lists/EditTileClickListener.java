/*
 * Closes the tile popup, turns on edit mode and opens the edit dialog filled from the tile at the
 * adapter's selected position.
 */
package app.browser.lists;

import android.view.View;

final class EditTileClickListener implements View.OnClickListener {

    private final HomeTileAdapter adapter;

    EditTileClickListener(final HomeTileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.popup.dismiss();
        adapter.editMode = true;
        adapter.showEditDialog(adapter.selectedPosition);
    }
}
