/*
 * Fills the sunrise/sunset card for today and uses the current time to choose which event to
 * headline. updateContent gets today's forecast for the city from CityManager and returns
 * unchanged when either is missing. It then shows the time, the arc and the bottom row and hides
 * the progress bar. The title, icon and large time show one event, the bottom row names and times
 * the other, and the arc gets the same day's data.
 */
package app.weather.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.city.manager.CityManager;
import com.prisario.weather.activity.DaysWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.LimitSizeTextView;
import com.prisario.weather.view.SunRiseView2;

import weather.local.weather.forecast.channel.R;

public class SunRiseSetViewHolder extends WeatherCardHolder {

    private final TextView itemNameText;
    private final TextView itemSubText;
    private final AppCompatImageView titleIcon;
    private final LimitSizeTextView sunRiseSetTime;
    private final View contentBottom;
    private final SunRiseView2 sunRiseView;

    public SunRiseSetViewHolder(@NonNull View itemView) {
        super(itemView);

        titleIcon = itemView.findViewById(R.id.common_title_icon);
        sunRiseSetTime = itemView.findViewById(R.id.sun_rise_set_time);
        sunRiseView = itemView.findViewById(R.id.sun_rise_view);
        contentBottom = itemView.findViewById(R.id.content_bottom);

        itemNameText = itemView.findViewById(R.id.item_name_txt);
        itemSubText = itemView.findViewById(R.id.item_sub_txt);
    }

    @Override
    public void updateContent() {
        if (city == null) return;
        OneDayWeather weather = CityManager.getInstance().getTodayWeather(city);
        if (weather == null) return;
        // Three views are made visible one by one here, because this card reveals its parts
        // separately.
        sunRiseSetTime.setVisibility(View.VISIBLE);
        sunRiseView.setVisibility(View.VISIBLE);
        contentBottom.setVisibility(View.VISIBLE);
        progressBar.hide();

        // Only sunrise is compared with the clock, so from the moment of sunrise onward, even
        // after sunset, the card headlines the sunset. For example, with sunrise at 06:00 and
        // sunset at 18:00, a call at 05:00 headlines sunrise and one at 21:00 still headlines that
        // day's sunset.
        long nowMillis = System.currentTimeMillis();
        long sunRiseMillis = weather.getSunRise();

        // Before sunrise the headline shows the sunrise; afterwards it shows the sunset.
        if (nowMillis < sunRiseMillis) {
            titleIcon.setImageResource(R.drawable.vector_sunrise);
            commonTitle.setText(itemView.getContext().getResources().getString(R.string.sunrise));

            sunRiseSetTime.setText(DateUtils.formatTimeShort(weather.getSunRise(), city, true));

            // The bottom row holds whichever event is not headlined, so both times are on screen
            // in either branch.
            itemNameText.setText(itemView.getContext().getResources().getString(R.string.sunset));
            itemSubText.setText(DateUtils.formatTimeShort(weather.getSunSet(), city, true));
        } else {
            titleIcon.setImageResource(R.drawable.vector_sunset);
            commonTitle.setText(itemView.getContext().getResources().getString(R.string.sunset));

            sunRiseSetTime.setText(DateUtils.formatTimeShort(weather.getSunSet(), city, true));

            itemNameText.setText(itemView.getContext().getResources().getString(R.string.sunrise));
            itemSubText.setText(DateUtils.formatTimeShort(weather.getSunRise(), city, true));
        }

        // The arc gets the city and day data after the text, whichever branch ran.
        sunRiseView.setData(city, weather);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored whenever isNotTabletDevice returns true; otherwise the context is cast
        // to BaseActivity to open the daily weather screen.
        if (WeatherUtils.isNotTabletDevice()) return;
        DaysWeatherActivity.start((BaseActivity) itemView.getContext(), city, 0, false);
    }
}
