package com.prisario.weather.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Drag-only touch callback, shared by DragCallback and DragSortCallback: a holder that canDrag
 * accepts can be dragged in any direction and dropped over another such holder; dragging on long
 * press can be switched off. No swipe. A subclass says which holders can be dragged and where the
 * moves go.
 */
public abstract class BaseDragCallback extends ItemTouchHelper.Callback {

    private boolean longPressDragEnabled = true;

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    protected abstract boolean canDrag(RecyclerView.ViewHolder holder);

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder)) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return canDrag(target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * The usual ItemDragCallback.onItemMove: moves the source holder's item to the target holder's
     * place in the adapter's list and tells the adapter; nothing when either holder is no longer in the list.
     */
    public static void swapItems(RecyclerView.Adapter<?> adapter, List<?> items,
                                 RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < 0 || to < 0) {
            return;
        }
        if (from < to) {
            Collections.rotate(items.subList(from, to + 1), -1);
        } else {
            Collections.rotate(items.subList(to, from + 1), 1);
        }
        adapter.notifyItemMoved(from, to);
    }
}
