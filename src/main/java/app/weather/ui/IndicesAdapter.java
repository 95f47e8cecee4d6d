package app.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.Indices;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.recyclerview.BaseDragCallback;
import com.prisario.weather.view.recyclerview.ItemDragCallback;
import com.lb.library.ListUtils;

import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * Grid of life indices: each cell shows the index's name and the city's category and value.
 * Dragging an item moves it; at the end of a drag the order is saved as the ids joined by dots,
 * the form WeatherUtils.sortIndicesByOrder reads back.
 */
public class IndicesAdapter extends RecyclerView.Adapter<IndicesAdapter.IndicesViewHolder> implements ItemDragCallback {

    private final Context context;
    /**
     * The item style; 0 is the only one, a grid cell.
     */
    private final int style;
    private List<Indices> data;

    public IndicesAdapter(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    /**
     * The list is held by reference, so drags reorder the caller's list too.
     */
    public void setData(List<Indices> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public IndicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_indices, parent, false));
    }

    @Override
    public void onBindViewHolder(IndicesViewHolder holder, int position) {
        Indices indices = data.get(position);
        holder.name.setText(indices.getName());
        holder.category.setText(indices.getCategory());
        holder.value.setText(String.valueOf(indices.getValue()));
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(data);
    }

    @Override
    public int getItemViewType(int position) {
        return style;
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        BaseDragCallback.swapItems(this, data, source, target);
    }

    @Override
    public void onItemMoveEnd(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        StringBuilder order = new StringBuilder();
        for (Indices indices : data) {
            if (order.length() > 0) {
                order.append('.');
            }
            order.append(indices.getId());
        }
        WeatherPreferences.getInstance().setIndicesSort(order.toString());
    }

    static class IndicesViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView category;
        final TextView value;

        IndicesViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.indices_name);
            category = itemView.findViewById(R.id.indices_category);
            value = itemView.findViewById(R.id.indices_value);
        }
    }
}
