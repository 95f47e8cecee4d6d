/*
 * Builds the side menu for the main screen, with one entry per id in itemIds. Each entry gets the
 * icon and text at the same position and, in some modes, a tint color. The view is built in the
 * constructor. refreshBackground needs a MainActivity host; it records the current city and sets
 * the backgrounds. onClick opens the screen or action for the tapped entry, using that recorded
 * city.
 */
package app.ui.widgetstyle;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.weather.client.core.api.indices.config.IndicesSource;
import app.city.manager.AdHelper;
import app.weather.color.SceneFactory;

import com.prisario.weather.activity.CurrentWeatherActivity;
import com.prisario.weather.activity.DaysWeatherDetailActivity;
import com.prisario.weather.activity.EditCityActivity;
import com.prisario.weather.activity.HoursWeatherDetailActivity;
import com.prisario.weather.activity.IndicesActivity;
import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.activity.ModeActivity;
import com.prisario.weather.activity.SettingActivity;
import com.prisario.weather.activity.TwentyHourRainFallActivity;
import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.NetworkUtil;
import com.lb.library.AndroidUtil;
import com.lb.library.SelectorUtils;
import com.lb.library.ShareUtils;

import weather.local.weather.forecast.channel.R;

public class MenuPanel extends BasePanel implements View.OnClickListener {

    /**
     * itemIds, itemIcons, itemColors and itemTexts are parallel arrays. All four have thirteen
     * entries, and position i in each describes the same entry, so adding or reordering an item
     * means editing all four.
     */
    private final int[] itemIds = {R.id.menu_city_manager,
        R.id.menu_nowadays,
        R.id.menu_hours_weather,
        R.id.menu_days_weather,
        R.id.menu_hours_rainfall,
        R.id.menu_indices,
        R.id.menu_mode,
        R.id.menu_icon,
        R.id.menu_widgets,
        R.id.menu_notification,
        R.id.menu_share,
        R.id.menu_rate,
        R.id.menu_setting
    };

    private final int[] itemIcons = {R.drawable.vector_menu_city,
        R.drawable.vector_menu_nowday,
        R.drawable.vector_menu_hours_weather,
        R.drawable.vector_menu_days_weather,
        R.drawable.vector_menu_days_rain,
        R.drawable.vector_menu_indies,
        R.drawable.ic_change_night_mode,
        R.drawable.ic_change_icon,
        R.drawable.vector_menu_widget,
        R.drawable.vector_menu_notification,
        R.drawable.vector_menu_share,
        R.drawable.vector_menu_rate,
        R.drawable.vector_menu_settings
    };

    /**
     * Used only as image tints, and only when the mode is 3 or 5.
     */
    private final int[] itemColors = {0xFFFFCB00,
        0xFFFFAE02,
        0xFFDD91FF,
        0xFF10D1FF,
        0xFF4EFED6,
        0xFFFFCB00,
        0xFFFFAE02,
        0xFFFFAE02,
        0xFFFFAE02,
        0xFF10D1FF,
        0xFFDD91FF,
        0xFF10D1FF,
        0xFF4EFED6
    };

    private final int[] itemTexts = {R.string.city_manager,
        R.string.nowadays,
        R.string.hourly_weather,
        R.string.daily_weather,
        R.string.precipitation,
        R.string.indices,
        R.string.mode,
        R.string.icon,
        R.string.widget_style,
        R.string.notification_style,
        R.string.share,
        R.string.rate_for_us,
        R.string.setting
    };

    /**
     * Set by refreshBackground. It is null until that runs, and it is passed to the detail screens
     * as it stands.
     */
    private City city;

    private AppCompatImageView blurBackground;

    public MenuPanel(BaseActivity activity) {
        super(activity);
        // Building the menu in the constructor makes view available before attach, which only adds
        // it to the container.
        initMenu();
    }

    private void initMenu() {
        view = View.inflate(activity, R.layout.layout_menu, null);
        // Mode 0 or 1 shows both the mode entry and the gift entry, 3 or 5 hides both, and any
        // other value hides only the mode entry.
        int mode = ModeChecks.currentMode();
        if (mode == 0 || mode == 1) {
            view.findViewById(R.id.menu_mode).setVisibility(View.VISIBLE);
            view.findViewById(R.id.menu_gift).setVisibility(View.VISIBLE);
        } else if (mode == 3 || mode == 5) {
            view.findViewById(R.id.menu_mode).setVisibility(View.GONE);
            view.findViewById(R.id.menu_gift).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.menu_mode).setVisibility(View.GONE);
            view.findViewById(R.id.menu_gift).setVisibility(View.VISIBLE);
        }

        blurBackground = view.findViewById(R.id.menu_background_blur);
        for (int i = 0; i < itemIds.length; i++) {
            int id = itemIds[i];
            // This local shadows the view field, which is why the lookup goes through this.view.
            View view = this.view.findViewById(id);
            // 没有指数数据源时隐藏指数菜单
            if (id == R.id.menu_indices && TextUtils.isEmpty(IndicesSource.key)) {
                // A hidden entry gets no icon, no text and no click listener.
                view.setVisibility(View.GONE);
            } else {
                ImageView imageView = view.findViewById(R.id.menu_item_image);
                TextView textView = view.findViewById(R.id.menu_item_text);
                imageView.setImageResource(itemIcons[i]);
                int currentMode = ModeChecks.currentMode();
                if (currentMode == 3 || currentMode == 5) {
                    // The same color is given for both the selected and the normal state, so the
                    // tint does not change with selection.
                    ImageViewCompat.setImageTintList(imageView, SelectorUtils.createSelectedColorList(itemColors[i], itemColors[i]));
                }
                textView.setText(itemTexts[i]);
                // All entries share this listener, and onClick tells them apart by view id. The
                // gift entry is not in itemIds and gets no listener here.
                view.setOnClickListener(this);
            }
        }
    }

    public void refreshBackground() {
        // The cast assumes the panel is hosted by MainActivity.
        city = ((MainActivity) activity).getCurrentCity();
        BackgroundUtils.setViewBackgroundColor(city, view.findViewById(R.id.background));
        blurBackground.setBackgroundColor(SceneFactory.getCurrentTextColor());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.menu_city_manager) {
            // The city editor opens when the current city is non-null and not the default, or when
            // the network is connected; otherwise the controller's location dialog is shown. The
            // editor launch runs from the interstitial callback.
            if ((city != null && !city.isDefault()) || NetworkUtil.isNetworkConnected(activity)) {
                AdHelper.setAdPending(true);
                AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        EditCityActivity.launch(activity, false);
                    }
                });
            } else {
                ((MainActivity) activity).getController().showLocationDialog();

            }
        } else if (id == R.id.menu_nowadays) {
            CurrentWeatherActivity.start(activity, city);
        } else if (id == R.id.menu_hours_weather) {
            // The detail screens open at index 0 for the city recorded by refreshBackground.
            HoursWeatherDetailActivity.start(activity, city, 0);
        } else if (id == R.id.menu_days_weather) {
            DaysWeatherDetailActivity.start(activity, city, 0);
        } else if (id == R.id.menu_hours_rainfall) {
            TwentyHourRainFallActivity.start(activity, city);
        } else if (id == R.id.menu_indices) {
            IndicesActivity.start(activity, city);
        } else if (id == R.id.menu_mode) {
            ModeActivity.start(activity);
        } else if (id == R.id.menu_icon) {
            AdHelper.setAdPending(true);
            // The three style entries open the same activity, each with its own type string.
            WidgetStyleActivity.start(activity, "type_icon");
        } else if (id == R.id.menu_widgets) {
            AdHelper.setAdPending(true);
            WidgetStyleActivity.start(activity, "type_style");
        } else if (id == R.id.menu_notification) {
            AdHelper.setAdPending(true);
            WidgetStyleActivity.start(activity, "type_notification");
        } else if (id == R.id.menu_rate) {
            AdHelper.showRateDialog(activity);
        } else if (id == R.id.menu_share) {
            ShareUtils.shareApp(activity);
        } else if (id == R.id.menu_setting) {
            AdHelper.setAdPending(true);
            AndroidUtil.start(activity, SettingActivity.class);
        }
    }
}
