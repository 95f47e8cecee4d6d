/*
 * Fills the sun and moon card with today's rise and set times, the moon phase and an animated sun
 * arc. updateContent gets today's forecast for the city from CityManager and does nothing when the
 * city or that forecast is absent. Otherwise it shows the content, hides the progress bar and
 * fills every view. The moon phase is turned into an index from its name first and its number
 * second, and the phase row is hidden when neither gives one. A tap opens either the moon phase
 * screen or the daily weather screen.
 */
package app.weather.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.city.manager.CityManager;
import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.activity.MoonPhaseActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.SunRiseView;

import weather.local.weather.forecast.channel.R;

public class SunMoonViewHolder extends WeatherCardHolder {
    private final TextView sunRiseText;
    private final TextView sunSetText;
    private final TextView moonRiseText;
    private final TextView moonSetText;

    private final View moonPhaseLayout;
    private final TextView moonPhaseDescribe;
    private final AppCompatImageView moonPhaseIcon;
    private final SunRiseView sunRiseView;


    public SunMoonViewHolder(@NonNull View itemView) {
        super(itemView);
        moonPhaseLayout = itemView.findViewById(R.id.moon_phase_layout);
        // The moon phase row uses this holder as its listener, so onClick can tell it apart by its
        // id.
        moonPhaseLayout.setOnClickListener(this);
        moonPhaseIcon = itemView.findViewById(R.id.moon_phase_icon);
        moonPhaseDescribe = itemView.findViewById(R.id.moon_phase_describe);
        sunRiseView = itemView.findViewById(R.id.sun_rise_view);

        sunRiseText = itemView.findViewById(R.id.sunrise_view);
        sunSetText = itemView.findViewById(R.id.sunset_view);
        moonRiseText = itemView.findViewById(R.id.moonrise_view);
        moonSetText = itemView.findViewById(R.id.moonset_view);


        commonTitle.setText(itemView.getContext().getResources().getString(R.string.sun_and_moon));
    }

    @Override
    public void updateContent() {
        if (city == null) {
            return;
        }

        OneDayWeather dayWeather = CityManager.getInstance().getTodayWeather(city);
        if (dayWeather == null) {
            return;
        }

        contentView.setVisibility(View.VISIBLE);
        progressBar.hide();

        // -1 means no phase. It stays -1 when the description is empty and the phase number is
        // also -1, or when the chosen lookup itself returns -1.
        int moonPhaseIndex = -1;
        // A non-empty description takes priority; the phase number is used only when the
        // description is empty.
        if (!TextUtils.isEmpty(dayWeather.getMoonPhaseDescribe())) {
            moonPhaseIndex = WeatherUtils.getMoonPhaseIndexByName(dayWeather.getMoonPhaseDescribe());
        } else if (dayWeather.getMoonPhaseNumber() != -1) {
            moonPhaseIndex = WeatherUtils.getMoonPhaseIndex(dayWeather.getMoonPhaseNumber());
        }
        // Without a usable index the whole phase row is removed from the layout, not just left
        // blank.
        if (moonPhaseIndex == -1) {
            moonPhaseLayout.setVisibility(View.GONE);
        } else {
            moonPhaseLayout.setVisibility(View.VISIBLE);
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIconRes(moonPhaseIndex));
            moonPhaseDescribe.setText(WeatherUtils.getMoonPhaseStringRes(moonPhaseIndex));
        }

        // The arc is set up and animated on every update. Each update replaces the listener below,
        // which keeps this update's dayWeather but reads the city field at the moment of the tap.
        sunRiseView.setDataWithCurrentTime(city, dayWeather);
        sunRiseView.startAnimation();
        // Tapping the arc refreshes it and replays the animation.
        sunRiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunRiseView.setDataWithCurrentTime(city, dayWeather);
                sunRiseView.startAnimation();
            }
        });

        sunRiseText.setText(DateUtils.formatTimeShort(dayWeather.getSunRise(), city, true));
        sunSetText.setText(DateUtils.formatTimeShort(dayWeather.getSunSet(), city, true));
        moonRiseText.setText(DateUtils.formatTimeShort(dayWeather.getMoonRise(), city, true));
        moonSetText.setText(DateUtils.formatTimeShort(dayWeather.getMoonSet(), city, true));
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever isNotTabletDevice returns true, before the view id is checked.
        if (WeatherUtils.isNotTabletDevice()) return;
        // The moon phase row opens the moon screen; the rest of the card opens the day.
        if (v.getId() == R.id.moon_phase_layout) {
            // The item view's context is cast to BaseActivity, so the card must be inflated from
            // such an activity.
            MoonPhaseActivity.start((BaseActivity) itemView.getContext(), city);
            return;
        }
        // Every view id other than the moon phase row opens the daily weather screen with
        // arguments 0 and false.
        DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, 0, false);
    }

}
