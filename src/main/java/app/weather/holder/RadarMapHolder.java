/*
 * Card that embeds a web radar map for the bound city. Each bind cancels the previous city's
 * pending failure task; loadRadar then shows the web container, asks the view to show the city and
 * schedules a fallback task keyed by the city key. If the map reports ready first, that task is
 * cancelled and the map is revealed. Otherwise the no-radar view appears, and tapping it retries
 * the load.
 */
package app.weather.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.prisario.weather.activity.WindyActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.radar.WindyWebView;
import com.lb.library.executor.BackgroundExecutor;

import weather.local.weather.forecast.channel.R;

public class RadarMapHolder extends WeatherCardHolder {

    private final WindyWebView webView;
    private final View noRadarView;
    private final View radarWebContainer;
    private final View loadingLayout;

    public RadarMapHolder(View itemView) {
        super(itemView);
        commonTitle.setText(R.string.radar_map);
        itemView.findViewById(R.id.radar_map_click).setOnClickListener(this);
        noRadarView = itemView.findViewById(R.id.no_radar_map);
        noRadarView.setOnClickListener(this);
        radarWebContainer = itemView.findViewById(R.id.radar_map_web);
        loadingLayout = itemView.findViewById(R.id.loading_layout);
        webView = itemView.findViewById(R.id.web_view);
        webView.setOnWindyMapListener(new WindyWebView.WindyMapListener() {
            @Override
            public void onWindyReady() {
                // The key must be built the same way as in loadRadar, or the fallback still fires
                // after the map is ready.
                BackgroundExecutor.cancel("LoadRadarFailed-" + city.getCityKey());
                noRadarView.setVisibility(View.GONE);
                radarWebContainer.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                progressBar.hide();
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadRadar() {
        noRadarView.setVisibility(View.GONE);
        radarWebContainer.setVisibility(View.VISIBLE);
        webView.showCity(city);
        // Falls back to the "no radar" view if the map is not ready within 15 seconds.
        BackgroundExecutor.executeDelayed("LoadRadarFailed-" + city.getCityKey(), new Runnable() {
            @Override
            public void run() {
                noRadarView.setVisibility(View.VISIBLE);
                radarWebContainer.setVisibility(View.GONE);
            }
        }, 15 * 1000);
    }

    @Override
    public void bind(City city) {
        // Cancelled under the old city's key before super.bind replaces the field, since the key
        // can't be built afterwards.
        if (this.city != null) {
            BackgroundExecutor.cancel("LoadRadarFailed-" + this.city.getCityKey());
        }
        super.bind(city);
        loadRadar();
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.no_radar_map) {
            loadRadar();
            return;
        }
        // Every other click opens the full map screen for the city.
        WindyActivity.start((Activity) itemView.getContext(), city);
    }

    @Override
    public void updateMoreVisibility() {
        // The more link is always hidden on this card.
        moreView.setVisibility(View.GONE);
    }
}
