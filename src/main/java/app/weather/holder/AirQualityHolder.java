/*
 * Card holder that shows the bound city's air-quality index as a number, a short label, a longer
 * description, a scale that subclasses draw through onAqiChanged, and a six-column grid filled by
 * AirQualityAdapter. onBindHeader reads the AirQuality from the city on every call. It then
 * switches between the content and a refresh-plus-empty-text state, depending on isLoadSuccessful.
 * The refresh button shows the progress bar and asks WeatherRepository to request weather again
 * for the city. Grid taps open a dialog only while a successfully loaded AirQuality is present.
 */
package app.weather.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.weather.module.data.WeatherRepository;
import app.weather.pager.CurrentCityPager;
import app.weather.ui.AirQualityAdapter;
import app.weather.callback.AqiScaleClickListener;
import com.prisario.weather.activity.AirQualityDetailsActivity;
import com.prisario.weather.activity.AirQualityScaleActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.aqi.AqiHelper;

import weather.local.weather.forecast.channel.R;

public class AirQualityHolder extends WeatherCardHolder {

    protected final TextView aqiNumView;
    protected final AppCompatImageView aqiTextBackground;
    protected final TextView aqiText;
    protected final TextView aqiDescription;
    protected final ImageView refreshView;
    protected final TextView emptyText;

    /**
     * Slot that subclasses clear and fill with their own scale view.
     */
    protected final FrameLayout container;
    protected final AirQualityAdapter airQualityAdapter;

    public AirQualityHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.air_quality_container);
        aqiNumView = itemView.findViewById(R.id.air_num);
        aqiTextBackground = itemView.findViewById(R.id.air_quality_text_background);
        // The detail link is handled by this holder's onClick, which opens the scale screen.
        itemView.findViewById(R.id.air_quality_detail).setOnClickListener(this);
        aqiText = itemView.findViewById(R.id.air_quality_text);
        aqiDescription = itemView.findViewById(R.id.air_quality_description);
        final RecyclerView airQualityRecycler = itemView.findViewById(R.id.air_quality_recycler);
        airQualityRecycler.setNestedScrollingEnabled(false);
        airQualityRecycler.setHasFixedSize(false);
        // Six columns per row; the item labels come from the air_quality_name resource array and
        // go to the adapter.
        airQualityRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 6));
        final String[] names = itemView.getContext().getResources().getStringArray(R.array.air_quality_name);
        airQualityAdapter = new AirQualityAdapter(itemView.getContext(), names);
        airQualityAdapter.setOnItemClickListener(new AqiScaleClickListener() {
            @Override
            public void onScaleClick(Context context, int position) {
                // The AirQuality is read at tap time, so taps are ignored until loaded data
                // exists; the position is passed on to the dialog unchanged.
                if (getAirQuality() == null || !getAirQuality().isLoadSuccessful()) {
                    return;
                }
                WeatherUtils.showAirQualityDialog(context, getAirQuality(), position);
            }
        });
        airQualityRecycler.setAdapter(airQualityAdapter);
        refreshView = itemView.findViewById(R.id.aqi_refresh_view);
        refreshView.setOnClickListener(this);
        emptyText = itemView.findViewById(R.id.aqi_empty_text);
        // The divider line is made visible only in mode four; otherwise it keeps its layout
        // visibility.
        if (ModeChecks.isModeFour()) {
            itemView.findViewById(R.id.air_line).setVisibility(View.VISIBLE);
        }

        commonTitle.setText(R.string.air_quality);
    }

    /**
     * Null when no city is bound; the value is fetched from the city on each call rather than
     * cached.
     */
    private AirQuality getAirQuality() {
        return city == null ? null : city.getAirQuality();
    }

    // Subclasses update their scale view for the new AQI value.
    protected void onAqiChanged(int aqi) {
    }

    @Override
    public void onBindHeader() {
        super.onBindHeader();
        // With no AirQuality yet, the card is left as the base bind left it.
        if (getAirQuality() == null) {
            return;
        }
        if (getAirQuality().isLoadSuccessful()) {
            contentView.setVisibility(View.VISIBLE);
            progressBar.hide();
            refreshView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            final int aqi = getAirQuality().getAqi();
            aqiNumView.setText(String.valueOf(aqi));
            // The base version does nothing; subclasses redraw their scale and tint for the new
            // value here.
            onAqiChanged(aqi);

            // The same helper supplies the short label (true) and the description (false) for one
            // value.
            aqiText.setText(AqiHelper.getAqiText(itemView.getContext(), aqi, true));
            aqiDescription.setText(AqiHelper.getAqiText(itemView.getContext(), aqi, false));

            airQualityAdapter.setAirQuality(getAirQuality());
        } else {
            // INVISIBLE rather than GONE keeps the content's space, so the card keeps its height
            // while the refresh button shows.
            contentView.setVisibility(View.INVISIBLE);
            progressBar.hide();
            refreshView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        // Returns with no action at all, not even the base handling, when
        // WeatherUtils.isNotTabletDevice() is true.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.more) {
            // The details screen opens only for loaded data.
            if (getAirQuality() != null && getAirQuality().isLoadSuccessful()) {
                AirQualityDetailsActivity.start((BaseActivity) itemView.getContext(), city);
            }
        } else if (viewId == R.id.aqi_refresh_view) {
            // Progress replaces the refresh and empty views before the request goes out with the
            // pager tag, the city and true.
            progressBar.show();
            refreshView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, true);
        } else if (viewId == R.id.air_quality_detail) {
            AirQualityScaleActivity.start(itemView.getContext());
        }
    }
}
