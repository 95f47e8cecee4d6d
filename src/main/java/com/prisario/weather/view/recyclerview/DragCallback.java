package com.prisario.weather.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only touch callback: items the checker accepts can be dragged and dropped over other such
 * items; each move is handed to the list's adapter when it is an ItemDragCallback. No swipe.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface DraggableChecker {
        boolean canDrag(RecyclerView.ViewHolder holder);
    }

    private final DraggableChecker checker;
    private boolean longPressDragEnabled = true;

    public DragCallback(DraggableChecker checker) {
        this.checker = checker;
    }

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

    private boolean canDrag(RecyclerView.ViewHolder holder) {
        return checker == null || checker.canDrag(holder);
    }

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
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (recyclerView.getAdapter() instanceof ItemDragCallback) {
            ((ItemDragCallback) recyclerView.getAdapter()).onItemMove(source, target);
            return true;
        }
        return false;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        if (recyclerView.getAdapter() instanceof ItemDragCallback) {
            ((ItemDragCallback) recyclerView.getAdapter()).onItemMoveEnd(source, target);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
