/*
 * Drives the main weather screen's list of cards, each named by a string key whose place in
 * cardKeys is its display position. getViewTypeForKey turns a key into a numeric view type,
 * onCreateViewHolder builds the matching holder and layout for that type, and onBindViewHolder
 * hands every card the same City. Dragging one draggable card onto another swaps the two keys,
 * stores each card's new index in WeatherPreferences and posts a CardSwapEvent. setItemTouchHelper
 * must run before holders are created for the drag-capable types to receive it, and setCity
 * replaces the city without refreshing the list.
 */
package app.weather.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.CardKeyHelper;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.recyclerview.ItemDragCallback;

import app.weather.holder.AirQualityOppoHolder;
import app.weather.holder.AirQualityProHolder;
import app.weather.holder.AnimationHolder;
import app.weather.holder.BasicWeatherHolder;
import app.weather.holder.CurrentWeatherIconHolder;
import app.weather.holder.DailyWeatherChartHolder;
import app.weather.holder.DailyWeatherHolder;
import app.weather.holder.DailyWeatherListHolder;
import app.weather.holder.DaysWindHolder;
import app.weather.holder.FeelTemperatureHolder;
import app.weather.holder.GuardedClickHolder;
import app.weather.holder.GuardedTapHolder;
import app.weather.holder.HourlyWeatherHolder;
import app.weather.holder.HumidityHolder;
import app.weather.holder.NativeAdHolder;
import app.weather.holder.NativeAdSmallHolder;
import app.weather.holder.NativeAdWideHolder;
import app.weather.holder.PrecipitationViewHolder;
import app.weather.holder.RadarMapHolder;
import app.weather.holder.RadarMapHolder2;
import app.weather.holder.RainProbabilityHolder;
import app.weather.holder.SunMoonViewHolder;
import app.weather.holder.SunRiseSetViewHolder;
import app.weather.holder.UviViewHolder;
import app.weather.holder.VisibilityHolder;
import app.weather.holder.WeatherCardHolder;
import app.weather.holder.WeatherIconHolder;
import app.weather.holder.WeatherSourceHolder;
import app.weather.holder.WindHolder;
import app.weather.main.module.event.CardSwapEvent;
import app.core.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

public class WeatherCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemDragCallback {

    private final Context context;
    /**
     * Shared by every card and replaced by setCity.
     */
    private City city;
    /**
     * Card keys in display order; adapter positions index directly into this list.
     */
    private final List<String> cardKeys = new ArrayList<>();
    /**
     * Stays null until setItemTouchHelper is called, and holders built earlier keep the value it
     * held when they were created.
     */
    private ItemTouchHelper itemTouchHelper;

    public WeatherCardAdapter(Context context, City city) {
        this.context = context;
        this.city = city;
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The swap happens only when both holders are WeatherCardHolder instances that report
        // themselves draggable; any other pair is ignored.
        if (source instanceof WeatherCardHolder && ((WeatherCardHolder) source).isDraggable() && target instanceof WeatherCardHolder && ((WeatherCardHolder) target).isDraggable()) {
            int sourcePos = source.getAdapterPosition();
            int targetPos = target.getAdapterPosition();
            // Both keys are read before the swap below so each one's view type can be stored
            // against its new index.
            String sourceKey = cardKeys.get(sourcePos);
            String targetKey = cardKeys.get(targetPos);
            // Two moves make a swap on screen. Example with source 2 and target 5: moving 2 to 5
            // shifts the old items 3 to 5 up one place, so the old target sits at 4, and moving 4
            // back to 2 puts it where the source was.
            notifyItemMoved(sourcePos, targetPos);
            int backPos = sourcePos < targetPos ? targetPos - 1 : targetPos + 1;
            // For neighbours such as 2 and 3, backPos is 2, equal to the source, because the first
            // move has already swapped them, so no second move is made.
            if (backPos != sourcePos) {
                notifyItemMoved(backPos, sourcePos);
            }
            // Each card's view type is saved with its new index: the source's type at targetPos
            // and the target's type at sourcePos.
            WeatherPreferences.getInstance().setMainWeatherSortIndex(getViewTypeForKey(sourceKey), targetPos);
            WeatherPreferences.getInstance().setMainWeatherSortIndex(getViewTypeForKey(targetKey), sourcePos);
            // Swapping the model after the notifications keeps cardKeys in step with the order the
            // list now shows.
            Collections.swap(cardKeys, sourcePos, targetPos);
            // Listeners receive the city and both positions once the swap is done.
            EventBus.getInstance().post(new CardSwapEvent(city, sourcePos, targetPos));
        }
    }

    @Override
    public void onItemMoveEnd(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // no-op
    }

    public void setCardKeys(List<String> keys) {
        // Keys are copied, so later changes to the caller's list do not reach the adapter; a null
        // or empty list leaves it with no cards.
        this.cardKeys.clear();
        if (ListUtils.getSize(keys) > 0) {
            this.cardKeys.addAll(keys);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(cardKeys);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * Maps a card key to its view type. Variants of one card share the hundreds and take the next
     * numbers, as wind 600 and wind_grid 601, and unknown keys give 0. Types 601, 701, 801, 802,
     * 901, 902, 1600, 1601, 1900 and 0 have no branch of their own in onCreateViewHolder and end
     * in its last branch. A null key throws NullPointerException from the switch.
     */
    public int getViewTypeForKey(String key) {
        switch (key) {
            case "main_ui_bm":
                return 100;
            case "main_ui_as":
                return 101;
            case "main_ui_black":
                return 102;
            case "main_ui_grid":
                return 103;
            case "main_ui_accu":
                return 104;
            case "main_ui_live":
                return 105;
            case "hours":
                return 200;
            case "daily_a":
                return 300;
            case "daily_b":
                return 301;
            case "daily_c":
                return 302;
            case "air_quality":
                return 400;
            case "sun_rise_and_set":
                return 500;
            case "sun_rise_and_set_grid":
                return 501;
            case "wind":
                return 600;
            case "wind_grid":
                return 601;
            case "rainfall":
                return 700;
            case "rainfall_grid":
                return 701;
            case "real_feel_temp":
                return 800;
            case "real_feel_temp_grid":
                return 801;
            case "real_feel_temp_live":
                return 802;
            case "visible":
                return 900;
            case "visible_grid":
                return 901;
            case "visible_live":
                return 902;
            case "uiv":
                return 1000;
            case "cloud_map":
                return 1100;
            case "rain_probable":
                return 1200;
            case "wind_condition":
                return 1300;
            case "admob_native_a":
                return 1400;
            case "admob_native_b":
                return 1500;
            case "humidity":
                return 1600;
            case "humidity_live":
                return 1601;
            case "admob_native_small":
                return 1700;
            case "weather_source":
                return 1800;
            case "pressure_live":
                return 1900;
            default:
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out from the key on every call, so it follows cardKeys after a swap
        // or setCardKeys.
        String key = cardKeys.get(position);
        return getViewTypeForKey(key);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every card gets the whole City and takes its own data from it; holders that are not
        // WeatherCardHolder are left unbound.
        if (holder instanceof WeatherCardHolder) {
            ((WeatherCardHolder) holder).bind(city);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row
        // itself, and clears the holder's callback with setCallback(null).
        if (viewType == 100) {
            WeatherCardHolder holder = new CurrentWeatherIconHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_bm, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 101) {
            WeatherCardHolder holder = new WeatherIconHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_as, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 102) {
            WeatherCardHolder holder = new GuardedClickHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_black, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 103) {
            WeatherCardHolder holder = new GuardedTapHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_grid, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 104) {
            WeatherCardHolder holder = new HumidityHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_accu, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 105) {
            WeatherCardHolder holder = new AnimationHolder(LayoutInflater.from(context).inflate(R.layout.item_main_ui_live, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 200) {
            WeatherCardHolder holder = new HourlyWeatherHolder(LayoutInflater.from(context).inflate(R.layout.current_pager_hours_weather_layout, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 300) {
            WeatherCardHolder holder = new DailyWeatherListHolder(LayoutInflater.from(context).inflate(R.layout.item_main_daily_weather_a, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 301) {
            WeatherCardHolder holder = new DailyWeatherChartHolder(LayoutInflater.from(context).inflate(R.layout.item_main_daily_weather_b, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 302) {
            WeatherCardHolder holder = new DailyWeatherHolder(LayoutInflater.from(context).inflate(R.layout.item_main_daily_weather_c, parent, false));
            holder.setCallback(null);
            return holder;
        } else if (viewType == 400) {
            View view = LayoutInflater.from(context).inflate(R.layout.air_quality_layout, parent, false);
            // The style is checked when the holder is built; holders already created keep their
            // class until RecyclerView builds new ones.
            WeatherCardHolder holder = ModeChecks.isAlternateStyle() ? new AirQualityOppoHolder(view) : new AirQualityProHolder(view);
            holder.setCallback(null);
            return holder;
        } else if (viewType == 500) {
            WeatherCardHolder holder = new SunMoonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_sun_rise_set_layout, parent, false));
            holder.setCallback(null);
            // From type 500 on, the holders also get the item touch helper; types 100 to 400 are
            // built without it.
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 501) {
            WeatherCardHolder holder = new SunRiseSetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_sun_rise_set_layout_grid, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 600) {
            // Types 600, 700, 800 and 900 share item_common_weather_layout and differ only in
            // holder class.
            WeatherCardHolder holder = new WindHolder(LayoutInflater.from(context).inflate(R.layout.item_common_weather_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 700) {
            WeatherCardHolder holder = new PrecipitationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_common_weather_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 800) {
            WeatherCardHolder holder = new FeelTemperatureHolder(LayoutInflater.from(context).inflate(R.layout.item_common_weather_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 900) {
            WeatherCardHolder holder = new VisibilityHolder(LayoutInflater.from(context).inflate(R.layout.item_common_weather_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1000) {
            WeatherCardHolder holder = new UviViewHolder(LayoutInflater.from(context).inflate(R.layout.item_uvi_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1100) {
            // On API 23 and above the radar card uses RadarMapHolder2 with its own layout; older
            // devices get RadarMapHolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WeatherCardHolder holder = new RadarMapHolder2(LayoutInflater.from(context).inflate(R.layout.item_msn_radar_map_layout, parent, false));
                holder.setCallback(null);
                holder.setItemTouchHelper(itemTouchHelper);
                return holder;
            }
            WeatherCardHolder holder = new RadarMapHolder(LayoutInflater.from(context).inflate(R.layout.item_windy_radar_map_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1200) {
            WeatherCardHolder holder = new RainProbabilityHolder(LayoutInflater.from(context).inflate(R.layout.item_rain_fall_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1300) {
            WeatherCardHolder holder = new DaysWindHolder(LayoutInflater.from(context).inflate(R.layout.item_wind_view_delegate_layout, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1400) {
            WeatherCardHolder holder = new NativeAdHolder(LayoutInflater.from(context).inflate(R.layout.item_main_admob_native, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1500) {
            // Types 1400 and 1500 inflate the same layout and differ only in holder class.
            WeatherCardHolder holder = new NativeAdWideHolder(LayoutInflater.from(context).inflate(R.layout.item_main_admob_native, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1700) {
            WeatherCardHolder holder = new NativeAdSmallHolder(LayoutInflater.from(context).inflate(R.layout.item_main_admob_native_small, parent, false));
            holder.setCallback(null);
            holder.setItemTouchHelper(itemTouchHelper);
            return holder;
        } else if (viewType == 1800) {
            // This card skips the callback and touch helper setup that the other branches perform.
            return new WeatherSourceHolder(LayoutInflater.from(context).inflate(R.layout.item_main_weather_source, parent, false));
        } else {
            // Any type without a branch above, including 0 for unknown keys, goes to
            // CardKeyHelper; when that returns null, an empty BasicWeatherHolder on
            // item_main_empty still fills the position.
            RecyclerView.ViewHolder cardKeyHolder = CardKeyHelper.createViewHolder(context, parent, viewType);
            return cardKeyHolder != null ? cardKeyHolder : new BasicWeatherHolder(LayoutInflater.from(context).inflate(R.layout.item_main_empty, parent, false));
        }
    }

    /**
     * Does not notify the adapter, so cards on screen keep the old city until they are rebound,
     * for example after setCardKeys or another notify call.
     */
    public void setCity(City city) {
        this.city = city;
    }
}
