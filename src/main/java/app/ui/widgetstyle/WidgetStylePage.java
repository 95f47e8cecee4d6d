/*
 * Shows a two-column grid of home screen widget choices and handles adding or restyling them.
 * Positions 0 and 3 are full-width group headers, 1 and 2 are the two general widgets, and 4 to 15
 * are custom styles whose style index is the position minus 4; the thumbnails and titles arrays
 * are indexed by those same positions. Tapping an item either asks the launcher to pin a widget
 * through requestPinWidget or, when a custom widget is already placed, saves the new style and
 * refreshes widgets directly. The pin success broadcast must be routed to onWidgetAdded, which
 * commits pendingStyle, while loadWidgetStyleState reloads selectedStyle and customWidgetAdded,
 * the two fields the holders read to draw check marks.
 */
package app.ui.widgetstyle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.PendingIntentFactory;
import app.ui.dialog.WidgetTipsDialog;

import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.DeviceUtils;
import com.prisario.weather.utils.ImageLoader;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.recyclerview.LineItemDecoration;
import com.prisario.weather.view.recyclerview.SpacingItemDecoration;
import com.prisario.weather.widget.Widget4x1;
import com.prisario.weather.widget.Widget4x4;
import com.prisario.weather.widget.WidgetCustom4x3;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtil;
import com.lb.library.executor.BackgroundExecutor;

import weather.local.weather.forecast.channel.R;

public class WidgetStylePage extends BasePanel {
    /**
     * Both arrays must keep the same length and order, since getItemCount uses thumbnails.length
     * and bindItem reads both by position; the zero entries sit at header positions, which only
     * bind a title and never load a thumbnail.
     */
    private final int[] thumbnails = {
            0, R.drawable.widget4x1_img, R.drawable.widget4x4_img, 0, R.drawable.widget_natural_thumbnail, R.drawable.widget_town_illustration_thumbnail,
            R.drawable.widget_sunset_glow_thumbnail, R.drawable.widget_lucency_thumbnail, R.drawable.widget_dark_thumbnail, R.drawable.widget_metal_thumbnail,
            R.drawable.widget_river_3d_thumbnail, R.drawable.widget_technology_thumbnail, R.drawable.widget_japanese_thumbnail, R.drawable.widget_book_thumbnail,
            R.drawable.widget_gradient_thumbnail, R.drawable.widget_technology2_thumbnail
    };

    private final int[] titles = {
            R.string.general_widgets, R.string.general_widget_style_1, R.string.general_widget_style_4, R.string.custom_widgets, R.string.natural, R.string.town_illustration,
            R.string.sunset_glow, R.string.lucency, R.string.custom_widget_dark_style, R.string.custom_widget_metal_style, R.string.river_3d,
            R.string.custom_widget_technology_style, R.string.custom_widget_japanese_style, R.string.custom_widget_book_style, R.string.custom_widget_gradient_style,
            R.string.custom_widget_technology_style
    };

    private WidgetStyleAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Custom style chosen while no custom widget exists; it is held until onWidgetAdded receives
     * the custom success action and saves it.
     */
    private int pendingStyle;
    private int selectedStyle;
    /**
     * True only when the custom widget is both placed and recorded in preferences; while false, no
     * check mark is shown on any row.
     */
    private boolean customWidgetAdded;
    /**
     * Class name of the last widget sent to the launcher for pinning; onWidgetAdded later uses it
     * as the preference key that marks that widget as added.
     */
    private String pendingWidgetClassName;

    public WidgetStylePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Returns true only when a pin request was actually sent. It gives up on launcher or ROM
     * restrictions, on Android before 8.0 and when the launcher does not support pinning, and
     * callers then show WidgetTipsDialog. On success the launcher later fires the given action as
     * a broadcast limited to this package.
     */
    private boolean requestPinWidget(Context context, Class<?> widgetClass, String action) {
        if (DeviceUtils.isLauncherPinRestricted() || DeviceUtils.isRomPinRestricted()) {
            return false;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            pendingWidgetClassName = widgetClass.getName();
            appWidgetManager.requestPinAppWidget(new ComponentName(context, widgetClass), null,
                    PendingIntentFactory.getBroadcastPendingIntent(context, 0, new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
            return true;
        }
        return false;
    }

    /**
     * Needs both a placed WidgetCustom4x3 instance and the per-class flag written by
     * onWidgetAdded; either one alone gives false.
     */
    private boolean isCustomWidgetAdded() {
        return WidgetUtils.getWidgetCount(WidgetCustom4x3.class.getName()) >= 1 && WeatherPreferences.getInstance().getBooleanPreference(WidgetCustom4x3.class.getName());
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) view;
        layoutManager = new GridLayoutManager(activity, 2);
        // With two spans, headers fill a whole row and items sit two per row, so the twelve custom
        // styles take six rows; the header positions here must match getItemViewType.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers take the whole row
                if (position == 0 || position == 3) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 8F)));
        recyclerView.addItemDecoration(new LineItemDecoration());
        adapter = new WidgetStyleAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        view = new RecyclerView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initRecyclerView();
    }

    /**
     * Updates only the rows currently attached; off-screen rows pick up the new selection when
     * bindItem runs for them again, and header rows are skipped by the type check.
     */
    private void refreshVisibleHolders() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (holder instanceof WidgetStyleItemHolder) {
                    ((WidgetStyleItemHolder) holder).updateCheckState();
                }
            }
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Expects the broadcast sent through the pin PendingIntent. For the custom action,
     * pendingStyle becomes the saved and selected style: a tap on position 6 earlier set
     * pendingStyle to 2, which is saved here and then checked on position 6 again.
     * customWidgetAdded is only set while the adapter exists.
     */
    public void onWidgetAdded(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action.widget.add.success.CUSTOM".equals(action)) {
            WeatherPreferences.getInstance().setWidgetStyle(pendingStyle);
            selectedStyle = pendingStyle;
            WidgetUtils.refreshWidget(activity, 100L);
            ToastUtil.show(activity, R.string.add_custom_widget_success);
            if (adapter != null) {
                customWidgetAdded = true;
                adapter.notifyDataSetChanged();
            }
        } else if ("action.widget.add.success.GENERAL".equals(action)) {
            ToastUtil.show(activity, R.string.add_general_widget_success);
        }
        // Runs after 500 ms for either action and writes the flag under pendingWidgetClassName,
        // which isCustomWidgetAdded needs along with a live widget count.
        BackgroundExecutor.executeDelayed("UpdateWidgetStyleState", new Runnable() {
            @Override
            public void run() {
                WeatherPreferences.getInstance().setBooleanPreference(pendingWidgetClassName, true);
            }
        }, 500L);
    }

    /**
     * Rereads the saved style and the added state after a 500 ms delay; if the adapter does not
     * exist yet, only the fields change and the first bind uses them.
     */
    public void loadWidgetStyleState() {
        BackgroundExecutor.executeDelayed("GetWidgetStyleState", new Runnable() {
            @Override
            public void run() {
                selectedStyle = WeatherPreferences.getInstance().getWidgetStyle();
                customWidgetAdded = isCustomWidgetAdded();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    public class WidgetStyleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView background, checkIcon;
        private final TextView nameText;
        private int position;

        public WidgetStyleItemHolder(View view) {
            super(view);
            background = view.findViewById(R.id.widget_bg);
            checkIcon = view.findViewById(R.id.widget_bg_check);
            nameText = view.findViewById(R.id.widget_item_name);
            view.setOnClickListener(this);
        }

        /**
         * Stores the position first because updateCheckState and onClick both depend on it.
         */
        public void bindItem(int position) {
            this.position = position;
            updateCheckState();
            nameText.setText(titles[position]);
            ImageLoader.loadImage(background, thumbnails[position]);
        }

        public void updateCheckState() {
            // Custom styles start at position 4, after both headers and the two general widgets
            checkIcon.setVisibility(position == selectedStyle + 4 && customWidgetAdded ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Only positions 1 and 2 reach here, since position 0 is a header with no click
            // listener; position 1 pins Widget4x1 and position 2 keeps Widget4x4. A general widget
            // already on the home screen is not pinned a second time.
            if (position < 3) {
                Class<?> widgetClass = Widget4x4.class;
                if (position == 1) {
                    widgetClass = Widget4x1.class;
                }
                if (WidgetUtils.getWidgetCount(widgetClass.getName()) >= 1) {
                    ToastUtil.show(activity, activity.getString(R.string.widget_had_add));
                    return;
                }
                if (!requestPinWidget(activity, widgetClass, "action.widget.add.success.GENERAL")) {
                    new WidgetTipsDialog(activity).show();
                    return;
                }
                return;
            }

            // With a custom widget already present, the style applies at once: tapping position 7
            // saves style 3. Otherwise the style waits in pendingStyle until the pin succeeds.
            if (isCustomWidgetAdded()) {
                selectedStyle = position - 4;
                WeatherPreferences.getInstance().setWidgetStyle(selectedStyle);
                WidgetUtils.refreshWidget(activity, 100L);
                refreshVisibleHolders();
            } else {
                pendingStyle = position - 4;
                // A sent pin request returns here, so the code below runs only after a direct
                // style change or after the tips dialog is shown.
                if (requestPinWidget(activity, WidgetCustom4x3.class, "action.widget.add.success.CUSTOM")) {
                    return;
                }
                new WidgetTipsDialog(activity).show();
            }
            // Requires the host to be a WidgetStyleActivity, or the cast throws; when the page was
            // opened from the launcher, it closes and brings up the home screen.
            if (((WidgetStyleActivity) activity).launchedFromLauncher) {
                activity.finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(intent);
            }
        }
    }

    public class WidgetStyleHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;

        public WidgetStyleHeaderHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.widget_style_group_name);
        }

        public void bindTitle(int position) {
            titleText.setText(titles[position]);
        }
    }

    class WidgetStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Header positions 0 and 3 get TYPE_HEADER, and onCreateViewHolder picks the holder class
         * from this type.
         */
        final int TYPE_HEADER = 0, TYPE_ITEM = 1;

        WidgetStyleAdapter() {
        }

        @Override
        public int getItemCount() {
            return thumbnails.length;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == 3) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WidgetStyleHeaderHolder) {
                ((WidgetStyleHeaderHolder) holder).bindTitle(position);
            } else if (holder instanceof WidgetStyleItemHolder) {
                ((WidgetStyleItemHolder) holder).bindItem(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Inflated without a parent, so the layout attributes on the XML root view are not
                // applied within the grid.
                return new WidgetStyleHeaderHolder(View.inflate(activity, R.layout.item_widget_style_header, null));
            }
            return new WidgetStyleItemHolder(View.inflate(activity, R.layout.item_widget_style, null));
        }
    }
}
