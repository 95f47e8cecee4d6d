package com.prisario.weather.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-only touch callback: items the checker accepts can be dragged and dropped over other such
 * items; each move is handed to the list's adapter when it is an ItemDragCallback. No swipe.
 */
public class DragCallback extends BaseDragCallback {

    public interface DraggableChecker {
        boolean canDrag(RecyclerView.ViewHolder holder);
    }

    private final DraggableChecker checker;

    public DragCallback(DraggableChecker checker) {
        this.checker = checker;
    }

    @Override
    protected boolean canDrag(RecyclerView.ViewHolder holder) {
        return checker == null || checker.canDrag(holder);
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
}
