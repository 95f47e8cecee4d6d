/*
 * Shows city search results in a RecyclerView and adds a tapped result to the saved cities held by
 * CityManager. setCities copies the results, flags each one that matches a saved city through
 * WeatherUtils.isSameCity, and refreshes the list, and bindCity uses that flag to colour the row.
 * A tap checks the flag and a size limit. It then either asks WeatherRepository for the city's
 * details when the city has no coordinates, or adds the city and tells a MainActivity host to
 * refresh and hide its search.
 */
package app.weather.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.ToastUtil;
import com.lb.library.ListUtils;
import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.common.locale.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class CitySearchAdapter extends RecyclerView.Adapter<CitySearchAdapter.CityViewHolder> {

    /**
     * Own copy of the current results; row positions index into it, and markAddedCities rewrites
     * its isAdded flags on each setCities call.
     */
    private final List<City> cities = new ArrayList<>();
    private final BaseActivity activity;
    /**
     * Theme colour for rows already saved, read once in the constructor.
     */
    private final int addedColor;

    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_city_text);
            itemView.setOnClickListener(this);
        }

        public void bindCity(City city) {
            // Saved cities are drawn in the theme colour and the rest in white.
            nameText.setTextColor(city.isAdded() ? addedColor : Color.WHITE);
            if (!TextUtils.isEmpty(city.getCityName())) {
                // Builds the label from the name, then ", area", then " (country)" when each is
                // present, so Lyon, Rhone and France give "Lyon, Rhone (France)"; when the name is
                // empty the text is not set at all.
                StringBuilder sb = new StringBuilder(city.getCityName());
                if (!TextUtils.isEmpty(city.getAreaName())) {
                    sb.append(", ").append(city.getAreaName());
                }
                if (!TextUtils.isEmpty(city.getCountryName())) {
                    sb.append(" (").append(city.getCountryName()).append(")");
                }
                nameText.setText(sb.toString());
            }
        }

        @Override
        public void onClick(View v) {
            // The position can be -1 while the adapter is updating, so the range check below
            // guards the lookup.
            int position = getAdapterPosition();
            if (position >= 0 && position < ListUtils.getSize(cities)) {
                City city = cities.get(position);
                if (city.isAdded()) {
                    ToastUtil.show(activity, R.string.city_elready_exists);
                    return;
                }
                List<City> list = CityManager.getInstance().getCities();
                // The location city at the head of the list takes one extra slot
                boolean hasLocationCity = ListUtils.getSize(list) >= 1 && list.get(0).isLocation();
                // Example: nine saved cities with the location city first gives 9 < 10, so one
                // more may be added; nine without it reaches the limit of 9 and shows the max-size
                // message.
                int maxSize = hasLocationCity ? 10 : 9;
                if (ListUtils.getSize(CityManager.getInstance().getCities()) >= maxSize) {
                    ToastUtil.show(activity, R.string.add_city_max_size);
                    return;
                }
                // A result at exactly 0,0 carries no coordinates yet, so it is not added here; its
                // details are requested in the current locale's language instead.
                if (city.getLatitude() == 0.0d && city.getLongitude() == 0.0d) {
                    WeatherRepository.getInstance().requestCityInfo(city, false, LanguageManager.getLocale().getLanguage());
                    return;
                }
                // Reached only when the city is not yet saved, the limit allows it and it has
                // coordinates.
                CityManager.getInstance().addCity(city);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onCityAdded();
                    ((MainActivity) activity).getSearchController().setShowing(false);
                }
            }
        }
    }

    public CitySearchAdapter(BaseActivity activity) {
        this.activity = activity;
        addedColor = activity.getResources().getColor(R.color.app_theme_color);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(activity.getLayoutInflater().inflate(R.layout.item_city_search, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.bindCity(cities.get(position));
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public void setCities(List<City> list) {
        cities.clear();
        if (ListUtils.getSize(list) > 0) {
            cities.addAll(list);
        }
        markAddedCities();
        notifyDataSetChanged();
    }

    private void markAddedCities() {
        List<City> savedCities = CityManager.getInstance().getCities();
        if (ListUtils.getSize(savedCities) > 0 && ListUtils.getSize(cities) > 0) {
            // Each flag is cleared first and then set if any saved city matches, so a city removed
            // since the last search shows as not added; when either list is empty the loop is
            // skipped and the flags stay as they came in.
            for (City searchCity : cities) {
                searchCity.setAdded(false);
                for (City savedCity : savedCities) {
                    if (WeatherUtils.isSameCity(searchCity, savedCity)) {
                        searchCity.setAdded(true);
                    }
                }
            }
        }
    }
}
