/*
 * Shows air-quality details for one city by placing an AirQualityDetailFragment in
 * fragment_container and driving the toolbar around it. start() runs the launch inside an
 * interstitial callback and passes the city key. The aqi_list icon opens AirQualityListActivity
 * for result code 1000, and onActivityResult switches the city and hands it to the fragment. Back
 * presses, refresh clicks and list clicks go to the fragment first through getCurrentFragment.
 * startRefreshAnimation and stopRefreshAnimation share one lazily built animator that spins
 * aqi_icon.
 */
package com.prisario.weather.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.fragment.AirQualityDetailFragment;
import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class AirQualityDetailsActivity extends BaseActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbar;
    private AppCompatImageView aqiIcon;

    /**
     * The intent is built and started only when AdHelper runs the Runnable, so nothing launches
     * until the interstitial step is done. city must be non-null because its key is read inside
     * the callback. The ad-pending flag is set only when the caller is MainActivity.
     */
    public static void start(final BaseActivity activity, City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, AirQualityDetailsActivity.class);
                putCityParam(intent, city.getCityKey());
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });

    }

    private void initViews() {
        toolbar = findViewById(R.id.custom_toolbar_layout);
        // city is inherited and may be null here, in which case the title is formatted with an
        // empty name.
        String src = city == null ? "" : city.getCityName();
        String title = getResources().getString(R.string.air_quality_detail, src);
        toolbar.setupBackToolbar(this, title);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        AppCompatImageView listView = findViewById(R.id.aqi_list);
        listView.setOnClickListener(this);
        // The city-switch icon is shown only when more than one city is stored, since with one
        // city there is nothing else to pick.
        listView.setVisibility(ListUtils.getSize(CityManager.getInstance().getCities()) > 1 ? View.VISIBLE : View.GONE);
        aqiIcon = findViewById(R.id.aqi_icon);
        aqiIcon.setOnClickListener(this);
    }

    /**
     * Uses replace rather than add, so the container holds a single detail fragment that is found
     * again through getCurrentFragment.
     */
    private void addAirQualityFragment() {
        Fragment currentFragment = new AirQualityDetailFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the city key under "city_param", the same key that
        // onActivityResult reads from the list screen's result.
        bundle.putString("city_param", city.getCityKey());
        currentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment, AirQualityDetailFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // initViews must run first because it assigns toolbar and aqiIcon, which the animation and
        // title methods use.
        initViews();
        addAirQualityFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.air_quality_detail_layout;
    }

    public void updateTitle(boolean isMap) {
        if (isMap) {
            toolbar.setTitle(R.string.map);
        } else {
            String src = city == null ? "" : city.getCityName();
            String title = getResources().getString(R.string.air_quality_detail, src);
            toolbar.setTitle(title);
        }
    }

    private ObjectAnimator rotationAnimator;

    /**
     * Resets the icon directly, so this also works before any animation exists. Cancelling also
     * fires the listener's cancel and end callbacks, which apply the same reset.
     */
    public void stopRefreshAnimation() {
        aqiIcon.setRotation(0);
        aqiIcon.setImageResource(R.drawable.ic_aqi_chart);
        if (null != rotationAnimator) {
            rotationAnimator.cancel();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The first call builds an animator that turns aqiIcon from 0 to 360 degrees every 1000 ms and
     * repeats indefinitely. Later calls cancel the running animation, which restores the chart
     * icon through the listener, then start it again from 0 degrees. The start callback swaps in
     * the refresh icon for as long as it spins.
     */
    public void startRefreshAnimation() {
        if (null == rotationAnimator) {
            // 创建旋转动画
            rotationAnimator = ObjectAnimator.ofFloat(aqiIcon, "rotation", 0f, 360f);
            rotationAnimator.setDuration(1000); // 动画持续时间（毫秒）
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
            rotationAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    aqiIcon.setRotation(0);
                    aqiIcon.setImageResource(R.drawable.ic_refresh);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    aqiIcon.setRotation(0);
                    aqiIcon.setImageResource(R.drawable.ic_aqi_chart);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    aqiIcon.setRotation(0);
                    aqiIcon.setImageResource(R.drawable.ic_aqi_chart);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        else{
            rotationAnimator.cancel();
        }
        rotationAnimator.start(); // 启动动画
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code passed in onClick. data is null when the list screen
        // closes without setting a result, for example on back.
        if (requestCode == 1000 && null != data) {
            String cityParam = data.getStringExtra("city_param");
            City newCity = CityManager.getInstance().findCity(cityParam);
            // Picking the city already shown changes nothing. Otherwise the field is replaced
            // before the fragment is told, so updateTitle and later clicks use the new city.
            if (WeatherUtils.isSameCity(city, newCity)) {
                return;
            }
            city = newCity;
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof AirQualityDetailFragment) {
                ((AirQualityDetailFragment) currentFragment).setCity(city);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof AirQualityDetailFragment) {
            // When handleBack returns true, the fragment has consumed the press and the activity
            // stays open.
            if (((AirQualityDetailFragment) currentFragment).handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Fragment currentFragment = getCurrentFragment();
        if (id == R.id.aqi_icon) {
            if (currentFragment instanceof AirQualityDetailFragment) {
                ((AirQualityDetailFragment) currentFragment).refreshWidget();
            }
        } else if (id == R.id.aqi_list) {
            if (currentFragment instanceof AirQualityDetailFragment) {
                // A true result from closeWidget means the click only closed the fragment's
                // widget, so the list is not opened.
                if (((AirQualityDetailFragment) currentFragment).closeWidget()) {
                    return;
                }
            }
            AirQualityListActivity.start(this, city, 1000);
        }
    }
}
