package com.prisario.weather.view.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by an adapter whose items can be moved by drag; DragCallback reports each move.
 */
public interface ItemDragCallback {
    void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onItemMoveEnd(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
}
