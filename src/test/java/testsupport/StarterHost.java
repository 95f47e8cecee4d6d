package testsupport;

import android.os.Bundle;
import android.view.View;

import com.prisario.weather.base.BaseActivity;

import weather.local.weather.forecast.channel.R;

/**
 * An empty screen standing for the page whose card or menu item calls a screen's static start
 * method; the intent it is asked to start is then read with shadowOf(host).getNextStartedActivity().
 */
public class StarterHost extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart_empty;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
    }
}
