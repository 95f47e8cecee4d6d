/*
 * Extends the current-weather card with an MP4 animation view whose background comes from the
 * current weather icon code, plus a bottom layout shown only while current weather exists. The
 * day-one and day-two hooks are overridden empty, so the two-day rows inherited from the parent
 * are never filled here. Playback stops when the holder is recycled. When
 * WeatherUtils.isNotTabletDevice() is true, every click is dropped before any inherited handling.
 */
package app.weather.holder;

import android.view.View;

import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.AppUtils;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.WeatherAnimationMP4View;

import weather.local.weather.forecast.channel.R;

public class AnimationHolder extends CurrentWeatherHolder {

    private final View bottomLayout;
    private final WeatherAnimationMP4View weatherAnimationView;

    public AnimationHolder(View itemView) {
        super(itemView);

        weatherAnimationView = itemView.findViewById(R.id.weather_icon_svga);
        weatherAnimationView.setOnClickListener(this);
        bottomLayout = itemView.findViewById(R.id.bottom_layout);
    }

    /**
     * The parent's updateContent still calls these two hooks, but here they do nothing, so the
     * two-day row views keep their layout defaults.
     */
    @Override
    protected void bindDayOneWeather() {

    }

    @Override
    protected void bindDayTwoWeather() {

    }

    public void setIconBackground(int weatherIcon) {
        // The raw icon code passes through AppUtils.getDefaultValue before it is used as the
        // animation background id.
        weatherAnimationView.setBackgroundId(AppUtils.getDefaultValue(weatherIcon));
    }

    @Override
    public void recycle() {
        super.recycle();
        // Stops the animation when the holder is recycled, so playback does not carry on in a view
        // that is about to be reused.
        weatherAnimationView.stopPlayback();
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        if (city != null && city.getCurrentWeather() != null) {
            setIconBackground(city.getCurrentWeather().getWeatherIcon());
            setVisibilitySafe(bottomLayout, View.VISIBLE);

            BackgroundUtils.setModuleBackground(city, bottomLayout);
        } else {
            // INVISIBLE rather than GONE keeps the bottom layout's space, so the card height stays
            // the same while data is missing.
            setVisibilitySafe(bottomLayout, View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The early return comes before super.onClick, so on these devices none of the parent's
        // click actions run either.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        super.onClick(v);
        // The parent's dispatch has no branch for the animation view, so this check is the only
        // action a tap on it triggers.
        if (v.getId() == R.id.weather_icon_svga) {
            CurrentWeatherActivity.start((BaseActivity) itemView.getContext(), city);
        }
    }
}
