/*
 * Builds and drives a two-column RecyclerView of weather cards for one city inside a parent page
 * view. The constructor fills and sorts the card keys, wires span sizes, an ItemTouchHelper for
 * dragging and a scroll listener that reports the running offset to MainActivity. Most public
 * methods walk only the child views attached right now and forward one call to each
 * WeatherCardHolder, so off-screen cards get changes only when bound again; notifyDataChanged and
 * reloadAdapterData go through the adapter instead.
 */
package app.weather.pager;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.activity.MainActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.CardKeyHelper;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.recyclerview.DragCallback;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import app.weather.ui.WeatherCardAdapter;
import app.weather.holder.RadarMapHolder2;
import app.weather.holder.WeatherCardHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * Card list for one city in a two-column grid. cardKeys holds the card keys in display order and
 * also feeds the span lookup.
 */
public class ForecastListPager extends CityPagerBase {

    private final WeatherCardAdapter adapter;
    private final RecyclerView recyclerView;
    /**
     * Filled once in the constructor and only reordered afterwards; reloadAdapterData passes it to
     * the adapter.
     */
    private final List<String> cardKeys = new ArrayList<>();
    /**
     * Sum of every vertical scroll delta since creation: scrolling down 120 px then up 40 px
     * leaves 80. It is never reset, not even by setCity.
     */
    private int scrollOffset = 0;
    /**
     * Read once from ScreenUtils and sent to the activity with each offset report.
     */
    private final int scrollThreshold;

    public ForecastListPager(BaseActivity activity, City city, View parent) {
        super(activity, city, parent);
        scrollThreshold = ScreenUtils.getThreshold(activity);
        recyclerView = parent.findViewById(R.id.main_weather_recyclerView);

        // Scroll events are not dispatched to nested-scrolling parents.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Spans are read from cardKeys by position, so the list must stay in step with the
                // keys given to the adapter.
                return CardKeyHelper.getSpanSize(cardKeys, position);
            }
        });
        // Only a WeatherCardHolder that reports itself draggable can be moved.
        DragCallback dragCallback =
                new DragCallback(
                        new DragCallback.DraggableChecker() {
                            @Override
                            public boolean canDrag(RecyclerView.ViewHolder holder) {
                                return holder instanceof WeatherCardHolder
                                        && ((WeatherCardHolder) holder).isDraggable();
                            }
                        });
        // Long presses never start a drag; the helper is handed to the adapter below.
        dragCallback.setLongPressDragEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new WeatherCardAdapter(activity, city);
        adapter.setItemTouchHelper(touchHelper);
        recyclerView.setAdapter(adapter);
        // The comparator asks the adapter for view types, so the adapter must exist before
        // sortCardKeys runs.
        CardKeyHelper.fillCardKeys(cardKeys);
        // The keys are sorted but not yet given to the adapter; that happens in reloadAdapterData.
        sortCardKeys();
        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // dy is positive when scrolling down, so the sum tracks how far the list
                        // has moved from where this pager began.
                        scrollOffset += dy;
                        ((MainActivity) ForecastListPager.this.activity)
                                .onScrollChanged(scrollOffset, scrollThreshold);
                    }
                });
    }

    /**
     * Updates the base field, the adapter and every attached holder, so cards on screen switch
     * city without a full rebind.
     */
    @Override
    public void setCity(City city) {
        super.setCity(city);
        adapter.setCity(city);
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).setCity(city);
                    }
                }
            }
        }
    }

    /**
     * Attached holders reload their ads.
     */
    public void refreshHolderAds() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).refreshAd();
                    }
                }
            }
        } else {
            // With no child views yet, the list has nothing to refresh, so the keys are handed to
            // the adapter to build it.
            reloadAdapterData();
        }
    }

    /**
     * Called on detach; only holders attached right now are recycled.
     */
    public void recycleHolders() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).recycle();
                    }
                }
            }
        }
    }

    /**
     * Reports the saved offset first so the activity's scroll-dependent UI matches this page, then
     * redraws the radar map of the first attached RadarMapHolder2 and stops looking.
     */
    public void onPageShown() {
        ((MainActivity) activity).onScrollChanged(scrollOffset, scrollThreshold);
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof RadarMapHolder2) {
                        ((RadarMapHolder2) holder).refreshRadarMap();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rebinds the header of each attached holder.
     */
    public void bindHolderHeaders() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).onBindHeader();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the footer of each attached holder.
     */
    public void bindHolderFooters() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).onBindFooter();
                    }
                }
            }
        }
    }

    /**
     * refreshContent and updateContent are separate holder calls; CurrentCityPager uses this one
     * for current weather and updateHolderContents for daily items.
     */
    public void refreshHolderContents() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).refreshContent();
                    }
                }
            }
        }
    }

    public void updateHolderContents() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).updateContent();
                    }
                }
            }
        }
    }

    /**
     * Rebinds every item through the adapter, not just the attached holders.
     */
    public void notifyDataChanged() {
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the ads of each attached holder.
     */
    public void releaseHolderAds() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof WeatherCardHolder) {
                        ((WeatherCardHolder) holder).releaseAd();
                    }
                }
            }
        }
    }

    /**
     * Hands this pager's key list to the adapter. Call it after sortCardKeys so the new order
     * appears.
     */
    public void reloadAdapterData() {
        if (adapter != null) {
            adapter.setCardKeys(cardKeys);
        }
    }

    /**
     * Only the RecyclerView is toggled; the adapter and key list stay as they are.
     */
    public void setVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    /**
     * Returns without sorting in mode four or with no keys, so the order from fillCardKeys or the
     * last sort stands.
     */
    public void sortCardKeys() {
        if (ModeChecks.isModeFour()) {
            return;
        }
        if (ListUtils.getSize(cardKeys) == 0) {
            return;
        }
        // Order the cards by the sort index stored for their view types
        Collections.sort(
                cardKeys,
                new Comparator<String>() {
                    @Override
                    public int compare(String key1, String key2) {
                        // Each comparison looks up the view type for both keys and reads its
                        // stored index. Equal indexes return 0 and Collections.sort is stable, so
                        // those keys keep their current order. Example: indexes 3, 1, 2 sort to 1,
                        // 2, 3.
                        int index1 =
                                WeatherPreferences.getInstance()
                                        .getMainWeatherSortIndex(adapter.getViewTypeForKey(key1));
                        int index2 =
                                WeatherPreferences.getInstance()
                                        .getMainWeatherSortIndex(adapter.getViewTypeForKey(key2));
                        if (index1 > index2) {
                            return 1;
                        } else if (index1 < index2) {
                            return -1;
                        }
                        return 0;
                    }
                });
    }


}
