/*
 * Lets the user pick one of up to four icon styles from StyleRegistry, each previewed as a
 * six-column grid of sample icons. onAttach restores and clamps the saved index, inflates the
 * layout, reveals one preview block per available style and wires four select buttons. onClick
 * stores a new choice and applies it. It then flags cached city forecasts for refresh and posts a
 * RefreshEvent.
 */
package app.ui.widgetstyle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.event.EventBus;
import app.core.weather.module.event.RefreshEvent;
import app.weather.icon.base.IconSet;
import app.city.manager.CityManager;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.StyleRegistry;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

/**
 * ICON配置面板
 * 功能：选择图标风格
 */
public class IconConfigPanel extends BasePanel implements View.OnClickListener {

    public IconConfigPanel(BaseActivity activity) {
        super(activity);
    }

    /**
     * Position of the chosen style in StyleRegistry's list; updateSelection mirrors it onto the
     * four select buttons.
     */
    private int selectedIndex;

    private AppCompatImageView selectIcon1, selectIcon2, selectIcon3, selectIcon4;

    // 每种风格预览时显示的图标代码
    public static final int[] ICON_STYLE_IDS = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14};

    private void setupIconGrid(RecyclerView recyclerView, IconSet iconSet) {
        // Each preview gets its own adapter bound to one IconSet. The set's isSelected flag
        // reaches the adapter before any holders exist, so every holder created afterwards picks
        // it up.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        IconAdapter iconAdapter = new IconAdapter(activity);
        iconAdapter.setConfig(iconSet);
        iconAdapter.setSelected(iconSet.isSelected());
        recyclerView.setAdapter(iconAdapter);
    }

    private void updateSelection() {
        // When the index is 0 to 3, exactly one button is selected; an index of -1 leaves all four
        // unselected.
        selectIcon1.setSelected(selectedIndex == 0);
        selectIcon2.setSelected(selectedIndex == 1);
        selectIcon3.setSelected(selectedIndex == 2);
        selectIcon4.setSelected(selectedIndex == 3);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        selectedIndex = WeatherPreferences.getInstance().getWeatherStyleIndex();
        // Clamps the index into 0..size-1: a stored 7 with three styles becomes 2, and a stored -1
        // becomes 0. With no styles the upper bound is -1, so the index ends as -1 and no button
        // shows as selected.
        selectedIndex = Math.min(ListUtils.getSize(StyleRegistry.getStyles()) - 1, Math.max(selectedIndex, 0));
        view = View.inflate(activity, R.layout.layout_icon_config, null);
        // 最多显示4种风格
        for (int i = 0; i < ListUtils.getSize(StyleRegistry.getStyles()); i++) {
            if(i==0) {
                view.findViewById(R.id.layout_1).setVisibility(View.VISIBLE);
                setupIconGrid(view.findViewById(R.id.recycler_view_1), StyleRegistry.getStyles().get(0));
            }
            if(i==1) {
                view.findViewById(R.id.layout_2).setVisibility(View.VISIBLE);
                setupIconGrid(view.findViewById(R.id.recycler_view_2), StyleRegistry.getStyles().get(1));
            }
            if(i==2) {
                view.findViewById(R.id.layout_3).setVisibility(View.VISIBLE);
                setupIconGrid(view.findViewById(R.id.recycler_view_3), StyleRegistry.getStyles().get(2));
            }
            if(i==3) {
                view.findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
                setupIconGrid(view.findViewById(R.id.recycler_view_4), StyleRegistry.getStyles().get(3));
            }
        }

        // All four buttons are wired whatever the number of styles.
        selectIcon1 = view.findViewById(R.id.select_icon_1);
        selectIcon1.setOnClickListener(this);

        selectIcon2 = view.findViewById(R.id.select_icon_2);
        selectIcon2.setOnClickListener(this);

        selectIcon3 = view.findViewById(R.id.select_icon_3);
        selectIcon3.setOnClickListener(this);

        selectIcon4 = view.findViewById(R.id.select_icon_4);
        selectIcon4.setOnClickListener(this);

        updateSelection();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.select_icon_1) {
            // Tapping the button that is already selected returns early, skipping the save, the
            // style change and the refresh.
            if (selectedIndex == 0) {
                return;
            }
            selectedIndex = 0;
        } else if (viewId == R.id.select_icon_2) {
            if (selectedIndex == 1) {
                return;
            }
            selectedIndex = 1;
        } else if (viewId == R.id.select_icon_3) {
            if (selectedIndex == 2) {
                return;
            }
            selectedIndex = 2;
        } else if (viewId == R.id.select_icon_4) {
            if (selectedIndex == 3) {
                return;
            }
            selectedIndex = 3;
        }
        // The index is saved before the style is applied, and the forecasts are flagged before
        // RefreshEvent is posted, so handlers of the event see the flags already set.
        WeatherPreferences.getInstance().setWeatherStyleIndex(selectedIndex);
        updateSelection();
        StyleRegistry.applySelectedStyle();

        // 标记各城市天气需要刷新图标
        for (City city : CityManager.getInstance().getCities()) {
            // Only the first hourly entry and the first daily entry of each city are flagged; null
            // cities and empty lists are skipped.
            if (city != null && ListUtils.getSize(city.getM24HoursWeather()) > 0) {
                city.getM24HoursWeather().get(0).setRefreshWeather(true);
            }
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                city.getM10DayWeather().get(0).setRefreshWeather(true);
            }
        }
        EventBus.getInstance().post(new RefreshEvent());
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        private final AnimationDrawableView icon;

        protected boolean selected = false;
        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.google.android.material.R.id.icon);
        }

        public void bindIcon(int icon) {
            // The holder's selected flag is passed to the animated icon view along with the
            // resource.
            this.icon.setImageResourceAnimated(icon, selected);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected boolean selected = false;
        private final Context context;
        private IconSet config;

        public IconAdapter(Context context) {
            this.context = context;
        }

        public void setConfig(IconSet config) {
            this.config = config;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int getItemCount() {
            // Fixed at the number of preview codes, whatever the IconSet.
            return ICON_STYLE_IDS.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Without a config nothing is bound.
            if (config == null) {
                return;
            }
            // Also checks the position range before indexing ICON_STYLE_IDS.
            if (holder instanceof IconViewHolder && position >= 0 && position < getItemCount()) {
                ((IconViewHolder) holder).bindIcon(config.getIconResource(ICON_STYLE_IDS[position]));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            IconViewHolder iconViewHolder = new IconViewHolder(View.inflate(context, R.layout.item_icon_config, null));
            // Holders take the adapter's selected flag only at creation, so a later setSelected
            // call reaches only holders created after it.
            iconViewHolder.setSelected(selected);
            return iconViewHolder;
        }
    }
}
