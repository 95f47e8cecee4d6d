/*
 * Shows one row per label, pairing each label index with the AirQuality value that getValueByType
 * returns for the same index. The label array fixes how many rows there are. setAirQuality swaps
 * the data and rebinds every row. A row with no data yet, or whose value is -1, shows "-" and has
 * its item view disabled. Taps report the row position to the AqiScaleClickListener.
 */
package app.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.weather.callback.AqiScaleClickListener;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.view.aqi.AirQualityIndicateView;

import weather.local.weather.forecast.channel.R;

public class AirQualityAdapter extends RecyclerView.Adapter<AirQualityAdapter.AirQualityViewHolder> {
    private final Context context;
    private AirQuality airQuality;
    private final String[] labels;
    private AqiScaleClickListener clickListener;

    public AirQualityAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        // A null label array gives an empty list instead of failing in bind.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public void onBindViewHolder(AirQualityViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public AirQualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AirQualityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_air_quality_layout, parent, false));
    }

    public void setAirQuality(AirQuality airQuality) {
        this.airQuality = airQuality;
        // Rebinds every row because every value may have changed; the row count stays tied to the
        // labels.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AqiScaleClickListener l) {
        this.clickListener = l;
    }

    public class AirQualityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Remembered at bind time, so onClick reports whichever row this recycled holder currently
         * shows.
         */
        private int position;
        private final TextView nameView;
        private final TextView numView;
        private final AirQualityIndicateView indicateView;

        public AirQualityViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.air_quality_name);
            numView = view.findViewById(R.id.item_air_num);
            indicateView = view.findViewById(R.id.air_indicate_view);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            nameView.setText(labels[position]);
            // -1 is the no-value marker, used both when no AirQuality has been set and when
            // getValueByType returns it. For example, position 2 bound before any data arrives
            // shows "-" and is disabled.
            int value = airQuality == null ? -1 : airQuality.getValueByType(position);
            // A disabled view does not deliver clicks on Android, so rows without a value never
            // reach the listener.
            itemView.setEnabled(value != -1);
            numView.setText(value == -1 ? "-" : String.valueOf(value));
            // The indicator is updated on every bind, including with -1, so a recycled row never
            // keeps the previous row's color.
            indicateView.updateColor(position, value);
        }

        @Override
        public void onClick(View view) {
            // Taps made before a listener is set are dropped.
            if (clickListener != null) {
                clickListener.onScaleClick(context, position);
            }
        }
    }
}
