/*
 * Binds the city list to the rows of the city screen and turns taps, long presses and drags into
 * changes of that list. The adapter shares its list with CityManager: drags swap entries in place,
 * and deletions go through the manager, after which the whole list is rebound. A long press on a
 * movable row switches on edit mode, which shows the drag handles. A touch on a handle hands the
 * row to the ItemTouchHelper, and when the drag ends the order is written to CityDao on a pool
 * thread.
 */
package app.weather.ui;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.recyclerview.BaseDragCallback;
import com.prisario.weather.view.recyclerview.ItemDragCallback;
import com.lb.library.ListUtils;
import com.lb.library.executor.ThreadPoolManager;

import app.city.db.CityDao;
import app.city.manager.CityManager;
import app.weather.icon.IconManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * The saved cities on the city screen. A located or placeholder city heads the list and stays in
 * place (view type 0); the others (view type 1) slide left to show the delete button and, after a
 * long press starts edit mode, are reordered by dragging their handle. A tap shows that city on
 * the main screen.
 */
public class CityEditAdapter extends RecyclerView.Adapter<CityEditAdapter.CityViewHolder> implements ItemDragCallback {

    /**
     * Told once, when the first long press switches edit mode on.
     */
    public interface EditModeListener {
        void onEditModeStart();
    }

    private final Activity activity;
    private List<City> cities;
    /**
     * May be null; until it is set, no drag can start from a handle.
     */
    private ItemTouchHelper itemTouchHelper;
    private EditModeListener editModeListener;
    /**
     * When true, every movable row shows its drag handle. It is set by the first long press on a
     * movable row.
     */
    private boolean editMode;

    public CityEditAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    /**
     * The list is held by reference: it is CityManager's list, which drags reorder in place.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * Redraws the first row, where the located city is shown.
     */
    public void refreshLocation() {
        // The guard keeps an empty list from notifying a row that does not exist.
        if (getItemCount() > 0) {
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        City city = cities.get(position);
        // Location and placeholder rows are type 0 and are never moved or deleted; every other
        // city is type 1.
        return city.isLocation() || city.isDefault() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return ListUtils.getSize(cities);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_city_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        City city = cities.get(position);
        boolean draggable = getItemViewType(position) == 1;
        holder.locationIcon.setVisibility(city.isLocation() ? View.VISIBLE : View.GONE);
        if (city.isDefault()) {
            holder.name.setText(R.string.no_city_add);
        } else {
            holder.name.setText(city.getCityName());
        }
        if (city.getCurrentWeather() != null) {
            holder.temperature.setText(WeatherUnits.getInstance().formatTemperature(city.getCurrentWeather().getTemperature(), false));
            holder.weatherIcon.setImageResource(IconManager.getInstance().getIconForCode(city.getCurrentWeather().getWeatherIcon()));
            holder.weatherIcon.setVisibility(View.VISIBLE);
        } else {
            holder.temperature.setText("");
            holder.weatherIcon.setVisibility(View.INVISIBLE);
        }
        holder.dragHandle.setVisibility(editMode && draggable ? View.VISIBLE : View.GONE);
        // Only rows that can move have the delete button to slide to.
        holder.deleteButton.setVisibility(draggable ? View.VISIBLE : View.GONE);
        // A recycled row may still be slid open from an earlier city, so its scroll offset is
        // reset to show the content again.
        holder.itemView.scrollTo(0, 0);
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Swaps within the shared list, so CityManager sees the new order at once. Nothing is
        // saved until the drop.
        BaseDragCallback.swapItems(this, cities, source, target);
    }

    /**
     * The new order is saved once the dragged row is dropped.
     */
    @Override
    public void onItemMoveEnd(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The copy is taken on the calling thread, so the pool thread saves the order as it was at
        // the drop, even if later drags change the shared list.
        final List<City> saved = new ArrayList<>(cities);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CityDao.getInstance().insertAll(saved);
            }
        });
    }

    class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final AppCompatImageView locationIcon;
        final TextView name;
        final TextView temperature;
        final AppCompatImageView weatherIcon;
        final AppCompatImageView dragHandle;
        final TextView deleteButton;

        @SuppressLint("ClickableViewAccessibility")
        CityViewHolder(View itemView) {
            super(itemView);
            locationIcon = itemView.findViewById(R.id.city_location_icon);
            name = itemView.findViewById(R.id.city_name);
            temperature = itemView.findViewById(R.id.city_temperature);
            weatherIcon = itemView.findViewById(R.id.city_weather_icon);
            dragHandle = itemView.findViewById(R.id.city_drag);
            deleteButton = itemView.findViewById(R.id.city_delete);
            itemView.findViewById(R.id.city_content).setOnClickListener(this);
            itemView.findViewById(R.id.city_content).setOnLongClickListener(this);
            deleteButton.setOnClickListener(this);
            // Only ACTION_DOWN starts the drag, so a row can be dragged without waiting for a long
            // press. Returning false leaves the touch unconsumed.
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                        itemTouchHelper.startDrag(CityViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The position can be out of range while the list is changing (for example
            // NO_POSITION, which is -1), so such taps are ignored.
            int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            City city = cities.get(position);
            if (v.getId() == R.id.city_delete) {
                // Removing through CityManager shrinks the shared list too, so rebinding every row
                // shows the remaining cities and their new view types.
                CityManager.getInstance().removeCity(city);
                notifyDataSetChanged();
            } else if (!city.isDefault()) {
                // The row index is stored as the main screen's index. This holds because the
                // adapter's positions are indices in the manager's own list.
                WeatherPreferences.getInstance().setMainIndex(position);
                activity.finish();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Type 0 rows and stale positions return false, which leaves the long press unhandled.
            if (position < 0 || CityEditAdapter.this.getItemViewType(position) != 1) {
                return false;
            }
            if (!editMode) {
                editMode = true;
                if (editModeListener != null) {
                    editModeListener.onEditModeStart();
                }
                notifyDataSetChanged();
            }
            // Consuming the long press keeps it from also firing as a click. Later long presses in
            // edit mode change nothing.
            return true;
        }
    }
}
