/*
 * Shows a radar map for one city in a map view that is built in code rather than inflated. start
 * hands AdHelper a Runnable that builds the launch intent carrying the city key and starts the
 * screen. When called from MainActivity, it also flags an ad as pending. initView closes the
 * screen when the inherited city field is null, and otherwise sets the toolbar title and fills the
 * parent layout with the map.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.radar.MsnRadarMapView;

import app.city.manager.AdHelper;

import weather.local.weather.forecast.channel.R;

public class MsnRadarMapActivity extends BaseActivity {

	/**
	 * The Runnable captures the activity and the city. city must be non-null when the Runnable
	 * runs, because getCityKey is called on it.
	 */
	public static void start(final Activity activity, final City city) {
		AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, MsnRadarMapActivity.class);
				putCityParam(intent, city.getCityKey());
				if (activity instanceof MainActivity) {
					AdHelper.setAdPending(true);
				}
				activity.startActivity(intent);
			}
		});
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		if (city == null) {
			finish();
		}
		// The return stops setup here, so no view work is done against a null city.
		if (city == null) {
			finish();
			return;
		}
		CustomToolbarLayout toolbar = view.findViewById(R.id.custom_toolbar_layout);
		// The title joins the radar map label and the city name with a middle dot.
		toolbar.setupBackToolbar(this, getResources().getString(R.string.radar_map) + " · " + (city == null ? "" : city.getCityName()));
		ViewGroup parent = findViewById(R.id.msn_radar_map_parent);
		MsnRadarMapView mapView = new MsnRadarMapView(this);
		// The map fills the parent in both directions and gets its city only after it has been
		// added.
		parent.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mapView.updateCity(city);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_msn_radar_map;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the shared settings menu, then lets the superclass decide whether the menu is
		// shown.
		getMenuInflater().inflate(R.menu.menu_settins, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
