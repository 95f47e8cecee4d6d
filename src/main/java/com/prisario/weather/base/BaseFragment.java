/*
 * Base fragment that resolves its city and inflates its layout when its view is created, then
 * passes the view to the subclass's initView. The city comes from the saved state's "city_param"
 * key, falling back to the arguments' key of the same name. onSaveInstanceState writes the key
 * back so the city survives re-creation. The host is cached as an AppCompatActivity from onAttach,
 * or from getActivity in onCreate or onCreateView.
 */
package com.prisario.weather.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.city.manager.CityManager;

import com.prisario.weather.entity.City;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFragment extends Fragment {
    /**
     * True whenever no view exists: from construction until onCreateView, and again from
     * onDestroyView.
     */
    private final AtomicBoolean viewDestroyed = new AtomicBoolean(true);
    protected City city;
    protected AppCompatActivity activity;
    protected View rootView;

    /**
     * Saved state wins over arguments. When the saved state is null, a city already set by an
     * earlier view creation is kept and the arguments are not read.
     */
    private void restoreCity(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            city = CityManager.getInstance().findCity(savedInstanceState.getString("city_param"));
        }
        if (city == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                city = CityManager.getInstance().findCity(bundle.getString("city_param"));
            }
        }
    }

    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the root element's layout_ attributes are not applied
        // here.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        restoreCity(savedInstanceState);
        rootView = createView(inflater);
        // Marked live before initView, so the subclass runs against a created view.
        viewDestroyed.set(false);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed.set(true);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null key is stored when there is no city; restoreCity then finds nothing and falls
        // back to the arguments.
        outState.putString("city_param", city != null ? city.getCityKey() : null);
    }
}
