/*
 * Inflates the fragment_chart_empty layout through BaseFragment and does nothing more: it reads no
 * arguments, binds no views and keeps no state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.weather.base.BaseFragment;

import weather.local.weather.forecast.channel.R;

/**
 * 空图表Fragment，不绑定任何数据。
 */
public class EmptyChartFragment extends BaseFragment {

    /**
     * Layout-only placeholder: initView binds no views and no data.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_empty;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }
}
