/*
 * Holds the activity, root view and current city shared by pager helpers; only the city can
 * change, through setCity, and onClick does nothing unless overridden.
 */
package app.weather.pager;

import android.view.View;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;

public abstract class CityPagerBase implements View.OnClickListener {

    public City city;
    public final BaseActivity activity;
    public final View view;

    public CityPagerBase(BaseActivity activity, City city, View view) {
        this.activity = activity;
        this.city = city;
        this.view = view;
    }

    public void setCity(City city) {
        this.city = city;
    }

    @Override
    public void onClick(View v) {

    }

}
