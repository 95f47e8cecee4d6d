/*
 * Lets the user pick a widget style from a two-column grid of thumbnails. StyleAdapter creates one
 * StyleViewHolder per entry in thumbnailIds, and each holder shows the title and thumbnail at its
 * position. A tap stores that position as the widget style, refreshes widgets and, when hosted by
 * WidgetConfigActivity, saves the widget configuration. The position in the two parallel arrays is
 * the stored style value, so their order must stay stable.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.activity.WidgetConfigActivity;
import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.recyclerview.LineItemDecoration;
import com.prisario.weather.view.recyclerview.SpacingItemDecoration;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class WidgetStyleFragment extends BaseFragment {

    public static final String TAG = WidgetStyleFragment.class.getSimpleName();

    /**
     * Indexed in parallel with titleIds. The adapter's count comes from this array, so titleIds
     * needs at least as many entries or bind throws.
     */
    private final int[] thumbnailIds = {
            R.drawable.widget_natural_thumbnail, R.drawable.widget_town_illustration_thumbnail, R.drawable.widget_sunset_glow_thumbnail,
            R.drawable.widget_lucency_thumbnail, R.drawable.widget_dark_thumbnail, R.drawable.widget_metal_thumbnail,
            R.drawable.widget_river_3d_thumbnail, R.drawable.widget_technology_thumbnail, R.drawable.widget_japanese_thumbnail,
            R.drawable.widget_book_thumbnail, R.drawable.widget_gradient_thumbnail, R.drawable.widget_technology2_thumbnail
    };
    /**
     * Entry i is the caption for thumbnail i; reordering either array changes which style a stored
     * value refers to.
     */
    private final int[] titleIds = {
            R.string.natural, R.string.town_illustration, R.string.sunset_glow,
            R.string.lucency, R.string.custom_widget_dark_style, R.string.custom_widget_metal_style,
            R.string.river_3d, R.string.custom_widget_technology_style, R.string.custom_widget_japanese_style,
            R.string.custom_widget_book_style, R.string.custom_widget_gradient_style, R.string.custom_widget_technology_style
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_widget;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 8.0f)));
        recyclerView.addItemDecoration(new LineItemDecoration());
        recyclerView.setAdapter(new StyleAdapter());
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView thumbnailView;
        private final ImageView checkView;
        private final TextView titleView;
        /**
         * Set on every bind, so a recycled holder writes the style of the row it currently shows.
         */
        private int position;

        public StyleViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.widget_bg);
            checkView = itemView.findViewById(R.id.widget_bg_check);
            titleView = itemView.findViewById(R.id.widget_item_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            // The check mark is hidden for every row, so no current selection is shown.
            checkView.setVisibility(View.GONE);
            titleView.setText(titleIds[position]);
            thumbnailView.setImageResource(thumbnailIds[position]);
        }

        @Override
        public void onClick(View v) {
            // The style is persisted before refreshWidget so the refresh can pick up the new
            // value.
            WeatherPreferences.getInstance().setWidgetStyle(position);
            WidgetUtils.refreshWidget();
            // Other hosts only persist and refresh; the configuration is saved only inside
            // WidgetConfigActivity.
            if (activity instanceof WidgetConfigActivity) {
                ((WidgetConfigActivity) activity).saveWidgetConfig();
            }
        }
    }

    public class StyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return thumbnailIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder and is a StyleViewHolder, so this check
            // always passes here.
            if (holder instanceof StyleViewHolder) {
                StyleViewHolder viewHolder = (StyleViewHolder) holder;
                viewHolder.bind(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item's root layout parameters are not applied
            // from the RecyclerView.
            return new StyleViewHolder(View.inflate(activity, R.layout.item_widget_style, null));
        }
    }
}
