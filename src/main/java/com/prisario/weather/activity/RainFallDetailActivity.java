/*
 * Lists the days of a city's 10-day forecast that have rain in either half of the day. A day
 * counts as rainy when its daytime or evening icon code appears in rainIconCodes. The matching
 * days go into a single-column RecyclerView through WeatherAdapter, and each row is bound by
 * DailyWeatherViewHolder. If no day matches, the content view is hidden and the empty view is
 * shown instead. The holder reads the activity's city field to format dates.
 */
package com.prisario.weather.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.CatchExceptionLayoutManager;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.CustomToolbarLayout;

import app.city.manager.AdHelper;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class RainFallDetailActivity extends BaseActivity {

	/**
	 * Puts only the city key into the intent, and marks an ad as pending when launched from
	 * MainActivity.
	 */
	public static void start(BaseActivity activity, City city) {
		Intent intent = new Intent(activity, RainFallDetailActivity.class);
		putCityParam(intent, city.getCityKey());
		if (activity instanceof MainActivity) {
			AdHelper.setAdPending(true);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		if (city == null) {
			finish();
		}
		if (city == null) {
			finish();
			return;
		}
		CustomToolbarLayout toolbar = view.findViewById(R.id.custom_toolbar_layout);
		toolbar.setupBackToolbar(this, getResources().getString(R.string.precipitation) + " · " + (city == null ? "" : city.getCityName()));
		RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
		WeatherAdapter adapter = new WeatherAdapter(this);
		// A span count of 1 combined with a span size of 1 for every position gives one item per
		// row.
		GridLayoutManager layoutManager = new CatchExceptionLayoutManager(this, 1);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		List<OneDayWeather> showWeathers = new ArrayList<>();
		// A null or empty forecast leaves showWeathers empty, which leads to the empty view below.
		if (city.getM10DayWeather() != null && city.getM10DayWeather().size() != 0) {
			for (OneDayWeather weather : city.getM10DayWeather()) {
				// The break stops after the first matching code, so a day whose daytime and
				// evening icons both match is added only once.
				for (int code : rainIconCodes) {
					if (code == weather.getDaytimeWeather().getWeatherIcon() || code == weather.getEveningWeather().getWeatherIcon()) {
						showWeathers.add(weather);
						break;
					}
				}
			}
		}
		adapter.setWeathers(showWeathers);
		// The content and empty views are toggled together, so exactly one of them is visible.
		findViewById(R.id.content).setVisibility(showWeathers.size() == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.empty).setVisibility(showWeathers.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rain_fall_detail;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settins, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Inner adapter whose list is null until setWeathers is called.
	 */
	public class WeatherAdapter extends RecyclerView.Adapter<DailyWeatherViewHolder> {

		private final Context context;
		private List<OneDayWeather> weathers;

		public WeatherAdapter(Context context) {
			this.context = context;
		}

		@Override
		public void onBindViewHolder(@NonNull DailyWeatherViewHolder holder, int position) {
			holder.bind(weathers.get(position));
		}

		@NonNull
		@Override
		public DailyWeatherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
			return new DailyWeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rain_fall_detail, parent, false));
		}

		/**
		 * Keeps the caller's list reference as given and redraws every row.
		 */
		public void setWeathers(List<OneDayWeather> weathers) {
			this.weathers = weathers;
			notifyDataSetChanged();
		}

		/**
		 * Reports zero rows while no list has been set, so nothing is bound from a null list.
		 */
		public int getItemCount() {
			return weathers == null ? 0 : weathers.size();
		}
	}

	/**
	 * Non-static so that bind can read the enclosing activity's city when formatting dates.
	 */
	public class DailyWeatherViewHolder extends RecyclerView.ViewHolder {

		private final TextView weatherPhrase;
		private final TextView date;
		private final TextView maxTemperature;
		private final TextView minTemperature;

		public DailyWeatherViewHolder(View view) {
			super(view);
			date = view.findViewById(R.id.date);
			maxTemperature = view.findViewById(R.id.temperature_max);
			minTemperature = view.findViewById(R.id.temperature_min);
			weatherPhrase = view.findViewById(R.id.weather);
		}

		@SuppressLint("SetTextI18n")
		public void bind(OneDayWeather weather) {
			// The date text is the day-and-month form followed by the weekday in parentheses, both
			// formatted for this city.
			date.setText(DateUtils.formatDayMonthSlash(weather.getDate(), city) + "(" + DateUtils.formatWeekday(weather.getDate(), city) + ")");
			maxTemperature.setText(WeatherUnits.getInstance().formatTemperature(weather.getMaxTemperature(), false));
			minTemperature.setText(WeatherUnits.getInstance().formatTemperature(weather.getMinTemperature(), false));

			// Shows the phrase from whichever half of the day has the higher precipitation
			// probability. Ties go to daytime. For example, daytime 40 and evening 60 gives the
			// evening phrase, while 50 and 50 gives the daytime phrase.
			weatherPhrase.setText(weather.getDaytimeWeather().getPrecipitationProbability() >= weather.getEveningWeather().getPrecipitationProbability() ? 
				weather.getDaytimeWeather().getWeatherPhrase() : weather.getEveningWeather().getWeatherPhrase());
		}
	}

	/**
	 * The 22 icon codes that qualify a day as rainy in the filter in initView.
	 */
	private static final int[] rainIconCodes = new int[]{
		12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29, 39, 40, 41, 42, 43, 44
	};
}
