/*
 * Current-weather card that plays an animated SVGA weather icon. refreshContent decodes the asset
 * IconManager names for the current weather's icon code and plays it from the first frame.
 * updateContent shows or hides two padding views depending on whether the first daily forecast has
 * a tip. Tapping the icon opens CurrentWeatherActivity. The left and right ids step a private
 * index, clamped between 0 and 44, and load that icon code. recycle stops the animation after
 * releasing the ad.
 */
package app.weather.holder;

import android.text.TextUtils;
import android.view.View;

import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.ListUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.weather.icon.IconManager;
import weather.local.weather.forecast.channel.R;

import java.util.List;

public class WeatherIconHolder extends CurrentWeatherHolder {
    private final SVGAImageView weatherIconView;
    private final SVGAParser svgaParser;
    private final View paddingTopView;
    private final View paddingBottomView;
    /**
     * Used only by the left/right stepping; it starts at 0 regardless of the current weather's
     * icon.
     */
    private int iconIndex = 0;

    public WeatherIconHolder(View itemView) {
        super(itemView);
        weatherIconView = itemView.findViewById(R.id.weather_icon_svga);
        weatherIconView.setOnClickListener(this);
        // A single parser per holder is reused for every icon load.
        svgaParser = new SVGAParser(itemView.getContext());
        paddingTopView = itemView.findViewById(R.id.weather_tip_padding_top);
        paddingBottomView = itemView.findViewById(R.id.weather_tip_padding_bottom);
    }

    public void loadWeatherIcon(int icon) {
        if (weatherIconView != null && svgaParser != null) {
            weatherIconView.setVisibility(View.VISIBLE);
            try {
                // Decoding reports back through the callback. onError does nothing, so a failed
                // load leaves the view showing its previous animation.
                svgaParser.decodeFromAssets(IconManager.getInstance().getIconName(icon), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        weatherIconView.setVideoItem(videoItem);
                        // Playback starts from frame 0 of the newly decoded animation.
                        weatherIconView.stepToFrame(0, true);
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (weatherIconView != null) {
            // Stopping the animation here keeps a recycled holder from playing an icon for a card
            // it no longer shows.
            weatherIconView.stopAnimation(true);
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        if (city != null && city.getCurrentWeather() != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            // The icon code comes from the current weather, not from iconIndex.
            loadWeatherIcon(currentWeather.getWeatherIcon());
        }
    }

    @Override
    public void updateContent() {
        super.updateContent();
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            List<OneDayWeather> oneDayWeatherList = city.getM10DayWeather();
            // Only the first day's tip decides the visibility. An empty tip hides both padding
            // views; any text shows both.
            int visibility = TextUtils.isEmpty(oneDayWeatherList.get(0).getWeatherTip()) ? View.GONE : View.VISIBLE;
            if (paddingTopView != null) {
                paddingTopView.setVisibility(visibility);
            }
            if (paddingBottomView != null) {
                paddingBottomView.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When isNotTabletDevice is false, super forwards the click to clickListener before the id
        // dispatch below.
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.weather_icon_svga) {
            CurrentWeatherActivity.start((BaseActivity) itemView.getContext(), city);
        } else if (id == R.id.weather_icon_svga_left) {
            // For example, from index 3 a left click loads icon 2; at index 0 it stays 0 and
            // reloads icon 0.
            iconIndex = Math.max(0, iconIndex - 1);
            loadWeatherIcon(iconIndex);
        } else if (id == R.id.weather_icon_svga_right) {
            // At 44 a right click stays at 44 and reloads that icon.
            iconIndex = Math.min(44, iconIndex + 1);
            loadWeatherIcon(iconIndex);
        }
    }
}
