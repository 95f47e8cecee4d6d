/*
 * Lists cities with their air quality index. Once a city's AirQuality reports a successful load,
 * its row shows the name, the index number, a level description and a progress gauge; until then
 * it shows a loading spinner. setCities only swaps the list reference, so the caller has to
 * trigger a refresh for rows to change. Taps reach OnCityClickListener only for rows whose air
 * quality loaded successfully. The animated flag is read during each bind to decide whether the
 * gauge animates.
 */
package app.weather.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.aqi.AirQualityProgress;

import java.util.List;

import weather.local.weather.forecast.channel.R;

import com.lb.library.ListUtils;

public class CityAqiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<City> cities;

    /**
     * Read at bind time, so a change only affects rows bound afterwards.
     */
    private boolean animated = false;
    private final Context context;
    private OnCityClickListener clickListener;

    public CityAqiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(cities);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCities(List<City> cities) {
        // Does not notify the adapter: existing rows keep their old contents until the caller
        // refreshes.
        this.cities = cities;
    }

    public void setOnCityClickListener(OnCityClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CityViewHolder cityHolder = (CityViewHolder) holder;
        // The element may be null; bind then leaves the row as the recycled holder last drew it.
        City city = cities.get(position);
        cityHolder.bind(city);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city_aqi, parent, false));
    }


    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView descView;
        private final TextView aqiView;
        private final ContentLoadingProgressBar loadingBar;
        private final AirQualityProgress progressView;
        private City city;

        CityViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            descView = view.findViewById(R.id.aqi_desc);
            aqiView = view.findViewById(R.id.aqi_value);
            loadingBar = view.findViewById(R.id.loading);
            // Tints the spinner with a multiply color filter once per holder at creation, not on
            // every bind.
            loadingBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.chart_line_hot_color), PorterDuff.Mode.MULTIPLY);
            progressView = view.findViewById(R.id.aqi_progress);
            view.setOnClickListener(this);
        }

        void bind(City city) {
            this.city = city;
            // With a null city nothing is reset, so the views keep their previous contents.
            if (city != null) {
                nameView.setText(city.getCityName());
                AirQuality airQuality = city.getAirQuality();
                // Counts as loaded only when an AirQuality exists and reports a successful load.
                // Anything else shows the spinner branch.
                boolean successful = null != airQuality && airQuality.isLoadSuccessful();
                if (successful) {
                    // Both the level text and the gauge come from the same getAqi value.
                    descView.setText(WeatherUtils.getAqiLevelStringRes(airQuality.getAqi(), true));
                    progressView.setVisibility(View.VISIBLE);
                    aqiView.setVisibility(View.VISIBLE);
                    aqiView.setText(String.valueOf(airQuality.getAqi()));
                    // Hides the spinner in the same pass that reveals the number and gauge, so
                    // both states never show together.
                    loadingBar.hide();
                    progressView.setAirQualityValue(airQuality.getAqi());
                    // Restarts on every rebind while the flag is set, for example when a row
                    // scrolls back into view.
                    if (animated) {
                        progressView.startAnimation();
                    }
                } else {
                    // The number is removed from the layout, while the gauge is only hidden and
                    // keeps its space, so the row does not collapse.
                    aqiView.setVisibility(View.GONE);
                    descView.setText("");
                    progressView.setVisibility(View.INVISIBLE);
                    loadingBar.show();
                }
            }
        }


        @Override
        public void onClick(View view) {
            if (null != city) {
                AirQuality airQuality = city.getAirQuality();
                boolean successful = null != airQuality && airQuality.isLoadSuccessful();
                // Repeats the bind-time success test, so taps on rows that are still loading do
                // nothing.
                if (successful && null != clickListener) {
                    clickListener.onCityClick(city);
                }
            }

        }
    }

    /**
     * Receives the tapped City; it is only called for cities with successfully loaded air quality.
     */
    public interface OnCityClickListener {
        void onCityClick(City city);
    }
}
