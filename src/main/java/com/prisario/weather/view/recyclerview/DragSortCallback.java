package com.prisario.weather.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-sort touch callback for lists whose rows are filtered by position: a row the filter
 * accepts can be dragged (on long press, while dragging is enabled) and dropped over another
 * accepted row; each move goes to the given ItemDragCallback. No swipe.
 */
public class DragSortCallback extends BaseDragCallback {

    public interface DragFilter {
        boolean canDrag(int position);
    }

    private final DragFilter filter;
    private final ItemDragCallback callback;

    public DragSortCallback(DragFilter filter, ItemDragCallback callback) {
        this.filter = filter;
        this.callback = callback;
    }

    public void setDragEnabled(boolean dragEnabled) {
        setLongPressDragEnabled(dragEnabled);
    }

    @Override
    protected boolean canDrag(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canDrag(position));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (callback != null) {
            callback.onItemMove(source, target);
            return true;
        }
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (callback != null) {
            callback.onItemMoveEnd(viewHolder, viewHolder);
        }
    }
}
