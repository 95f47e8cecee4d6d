/*
 * Shows a cancelable dialog that steps through the city's hourly weather list, one pager page per
 * hour, and displays that hour's wind direction name, degrees, speed and a compass. The ViewPager2
 * pages are blank placeholders; the pager only supplies a position and a scroll offset.
 * PageChangeListener turns those into speed and direction values blended between neighbouring
 * hours and writes them to the shared text views and compass. The previous and next buttons and
 * the TitleNavigatorView all move the same pager.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.city.manager.TempRemindSwitch;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.WindDirectionCompassView;
import com.prisario.weather.view.navigator.TitleNavigatorView;
import com.lb.library.ListUtils;

import weather.local.weather.forecast.channel.R;

/**
 * One listener instance serves both arrow buttons, and onClick tells them apart by view id.
 */
public class WindDirectionDialog implements View.OnClickListener {

    private final Context context;

    private final AlertDialog dialog;
    private final View dialogView;

    private TextView windDirectionView;
    private TextView windNameView;
    private TextView windSpeedView;

    private WindDirectionCompassView compassView;

    /**
     * The hourly list is fetched from city on every callback rather than cached, so pager
     * positions always index the list as it is at that moment.
     */
    private final City city;
    private ViewPager2 pager;

    @SuppressLint("InflateParams")
    public WindDirectionDialog(Context context, City city) {
        this.context = context;
        this.city = city;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wind_direction, null);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // When TempRemindSwitch reports enabled, the drawables with the night suffix are used,
            // here and for the arrow buttons.
            window.setBackgroundDrawableResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        }
        initViews();
    }

    private void initViews() {
        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);

        View pre = dialogView.findViewById(R.id.pre);
        pre.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.bg_wind_direction_pre_night : R.drawable.bg_wind_direction_pre);
        pre.setOnClickListener(this);

        View next = dialogView.findViewById(R.id.next);
        next.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.bg_wind_direction_next_night : R.drawable.bg_wind_direction_next);
        next.setOnClickListener(this);

        windNameView = dialogView.findViewById(R.id.wind_name);
        windDirectionView = dialogView.findViewById(R.id.wind_direction);
        windSpeedView = dialogView.findViewById(R.id.wind_speed);

        compassView = dialogView.findViewById(R.id.wind);

        pager = dialogView.findViewById(R.id.view_pager);
        pager.registerOnPageChangeCallback(new PageChangeListener());

        HourlyAdapter adapter = new HourlyAdapter();
        pager.setAdapter(adapter);

        TitleNavigatorView navigatorView = dialogView.findViewById(com.google.android.material.R.id.time);
        navigatorView.setCity(city);
        // The navigator is bound to the same pager as the arrows, so either control changes the
        // page the other shows.
        navigatorView.setupWithViewPager(pager);
    }

    public void show() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pre) {
            // Clamped at the first page: from position 0, max(0, -1) keeps the pager at 0.
            int index = Math.max(0, pager.getCurrentItem() - 1);
            pager.setCurrentItem(index, true);
        } else if (id == R.id.next) {
            // Clamped at the last page: with 24 hours and the pager at 23, min(23, 24) stays at
            // 23.
            int index = Math.min(ListUtils.getSize(city.getM24HoursWeather()) - 1, pager.getCurrentItem() + 1);
            pager.setCurrentItem(index, true);
        }
    }

    /**
     * Drives every wind view; the pages themselves hold no content.
     */
    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        /**
         * Set by onPageScrollStateChanged and read by onPageSelected.
         */
        public boolean pageSettled = true;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int count = ListUtils.getSize(city.getM24HoursWeather());
            int nextIndex = position + 1;

            // On the last page there is no following hour, so the hour is blended with itself and
            // the offset has no effect.
            OneHoursWeather weather = city.getM24HoursWeather().get(position);
            BaseWeather nextWeather = nextIndex >= count ? weather : city.getM24HoursWeather().get(nextIndex);

            // interpolate between this hour and the next by the scroll offset
            double speed = weather.getWindSpeed();
            // Linear blend by offset: 10 moving toward 20 at offset 0.25 gives 12.5.
            speed += (nextWeather.getWindSpeed() - speed) * positionOffset;

            double direction = weather.getWindDirection();
            // Degrees blend along the shorter arc. For example, 90 going to 180 at offset 0.5 gives
            // 135, and 350 going to 10 at offset 0.5 gives 0.
            double delta = nextWeather.getWindDirection() - direction;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            double blended = direction + delta * positionOffset;
            // Java's % keeps the sign of the dividend, so 360 is added before the second modulo; a
            // blended value of -10 becomes 350, and 360 becomes 0.
            float degree = (float) (((blended % 360) + 360) % 360);
            // The direction name comes from the current hour only and is not blended, so it
            // changes only when the position changes.
            windNameView.setText(weather.getWindDirectionName());
            windDirectionView.setText(new StringBuilder(WeatherUnits.getInstance().formatRaw(degree)).append("°"));
            windSpeedView.setText(WeatherUnits.getInstance().formatWindSpeed((float) speed, true));
            compassView.setDegree(degree);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The flag is true only while no drag or settle is
            // in progress.
            pageSettled = state == ViewPager2.SCROLL_STATE_IDLE;
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is under way, onPageScrolled is already updating the views,
            // so a refresh is forced only when the pager is idle; offset 0 then shows the selected
            // hour exactly.
            if (pageSettled) {
                onPageScrolled(position, 0, 0);
            }
        }
    }

    /**
     * Holder with no fields, because the pages display nothing.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {

        public PageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A plain blank View is enough, since the pager is used only for position and swipe
            // handling.
            View view = new View(context);
            // ViewPager2 requires pages to fill the pager and throws
            // otherwise.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // One page per hourly entry; onClick uses the same size to clamp the next button.
            return ListUtils.getSize(city.getM24HoursWeather());
        }
    }
}
