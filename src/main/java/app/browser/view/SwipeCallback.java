/*
 * Item-touch callback that lets list rows be swiped away horizontally. Each row fades and shrinks
 * as it moves, and swipes and moves are reported by adapter position to a SwipeActions receiver.
 */
package app.browser.view;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class SwipeCallback extends ItemTouchHelper.Callback {
    public final SwipeActions callback;


    public SwipeCallback(@NotNull SwipeActions callback) {
        this.callback = callback;
    }

    /**
     * Alpha falls relative to three times the list's height, and scale falls relative to the row's
     * own height. With a list height of 1000, a row height of 200 and dX of 150, alpha is 1 -
     * 0.15*3 = 0.55 and scale is 1 - 0.75 = 0.25.
     */
    public void onChildDraw(@NotNull Canvas c, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float alpha;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            alpha = 1.0F - Math.abs(dX) / (float) recyclerView.getHeight() * 3.0F;
            float scale = 1.0F - Math.abs(dX) / (float) viewHolder.itemView.getHeight();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setScaleX(scale);
            viewHolder.itemView.setScaleY(scale);
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public boolean onMove(@NotNull RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();
        this.callback.onItemMoved(fromPos, toPos);
        return true;
    }

    /**
     * The position is NO_POSITION if the row is no longer bound, and it is passed on unchecked.
     */
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        this.callback.onItemSwiped(pos);
    }

    public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // swipe left and right, no drag directions
        return 3084;
    }

    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    public interface SwipeActions {
        void onItemMoved(int fromPos, int toPos);

        void onItemSwiped(int index);
    }
}
