/*
 * Shows a detail grid with one cell per label, pairing each label index with the AirQuality value
 * for that index. Each cell draws its colored rectangle and number from that value. An AirQuality
 * can be given at construction or later through setAirQuality, which rebinds every cell. Cells
 * whose value is -1, or that are bound while no data is set, show "-" and have their root layout
 * disabled. Taps on a cell's root report its position to the AqiScaleClickListener.
 */
package app.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.weather.callback.AqiScaleClickListener;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.view.aqi.AirQualityRectView;

import weather.local.weather.forecast.channel.R;

public class AirQualityDetailAdapter extends RecyclerView.Adapter<AirQualityDetailAdapter.DetailViewHolder> {
    private final Context context;
    private AirQuality airQuality;
    private final String[] labels;
    private AqiScaleClickListener clickListener;

    public AirQualityDetailAdapter(Context context, String[] labels) {
        // Starts without data, so every cell shows "-" until setAirQuality is called.
        this(context, labels, null);
    }

    public AirQualityDetailAdapter(Context context, String[] labels, AirQuality airQuality) {
        this.context = context;
        this.labels = labels;
        this.airQuality = airQuality;
    }

    @Override
    public int getItemCount() {
        // A null label array yields zero cells.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_air_quality_detail_layout, parent, false));
    }

    public void setAirQuality(AirQuality airQuality) {
        this.airQuality = airQuality;
        // Rebinds all cells, because any value may change while the count stays tied to the
        // labels.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AqiScaleClickListener l) {
        this.clickListener = l;
    }

    class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LinearLayout rootView;
        /**
         * Set in bind so that a click reports the position this recycled holder last displayed.
         */
        private int position;
        private final AirQualityRectView rectView;
        private final TextView numView;
        private final TextView nameView;

        DetailViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root);
            rectView = view.findViewById(R.id.air_rect_view);
            numView = view.findViewById(R.id.num);
            nameView = view.findViewById(R.id.air_name);
            // The listener sits on the inner root layout rather than on itemView. That is why bind
            // enables or disables rootView: only that view gates clicks.
            rootView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            // -1 is the no-value marker, whether it comes from missing data or from getValueByType
            // itself.
            int valueByType = airQuality == null ? -1 : airQuality.getValueByType(position);

            nameView.setText(labels[position]);
            boolean isValue = valueByType != -1;
            rootView.setEnabled(isValue);
            // The rectangle is recolored even for -1, so recycled cells do not keep a stale color.
            rectView.updateColor(position, valueByType);
            // For example, a value of 35 shows "35", while -1 shows "-".
            numView.setText(isValue ? String.valueOf(valueByType) : "-");
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener has been registered.
            if (clickListener != null) {
                clickListener.onScaleClick(context, position);
            }
        }
    }
}
