/*
 * Shows a fixed legend of six air-quality bands. Four parallel arrays hold each band's color,
 * title, range text and description, indexed 0 to 5. ScaleAdapter reports six rows, and each
 * ScaleViewHolder reads the same index from all four arrays. start() marks an ad as pending only
 * when it is launched from MainActivity.
 */
package com.prisario.weather.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.AdHelper;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.view.CustomToolbarLayout;

import weather.local.weather.forecast.channel.R;

public class AirQualityScaleActivity extends BaseActivity {

    /**
     * All four arrays must keep the same length and order, and that length must equal
     * getItemCount, because bind uses one position for all of them.
     */
    private final int[] colorRes = new int[]{R.color.aqi_color1, R.color.aqi_color2, R.color.aqi_color3, R.color.aqi_color4, R.color.aqi_color5, R.color.aqi_color6};
    private final int[] titleRes = new int[]{R.string.aqi_title1, R.string.aqi_title2, R.string.aqi_title3, R.string.aqi_title4, R.string.aqi_title5, R.string.aqi_title6};
    /**
     * Row 2, for example, shows "101-150" with aqi_color3, aqi_title3 and
     * air_quality_report_describe3.
     */
    private final String[] rangeTexts = new String[]{"0-50", "51-100", "101-150", "151-200", "201-300", "301-500"};
    private final int[] describeRes = new int[]{R.string.air_quality_report_describe1, R.string.air_quality_report_describe2, R.string.air_quality_report_describe3, R.string.air_quality_report_describe4, R.string.air_quality_report_describe5, R.string.air_quality_report_describe6};

    public static void start(Context context) {
        if (context instanceof MainActivity) {
            AdHelper.setAdPending(true);
        }
        context.startActivity(new Intent(context, AirQualityScaleActivity.class));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = view.findViewById(R.id.custom_toolbar_layout);
        String title = getResources().getString(R.string.air_quality_scale);
        toolbar.setupBackToolbar(this, title);
        RecyclerView recyclerView = contentView.findViewById(R.id.report_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ScaleAdapter(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_quality_scale;
    }

    @Override
    public int getWindowBackgroundColor() {
        // Lays semi-transparent black over the base window color, giving a darker backdrop than
        // the inherited one.
        return ColorUtils.compositeColors(0x26000000, super.getWindowBackgroundColor());
    }

    public class ScaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;

        public ScaleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Hard-coded to match the six entries per array. A larger count would make bind index
            // past the end of the arrays.
            return 6;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder creates only ScaleViewHolder instances, so the check always
            // passes. The holder's adapter position selects the band.
            if (holder instanceof ScaleViewHolder) {
                ((ScaleViewHolder) holder).bind(holder.getAdapterPosition());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScaleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_air_quality_scale, parent, false));
        }
    }

    public class ScaleViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView icon;
        private final TextView title;
        private final TextView range;
        private final TextView describe;

        public ScaleViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            this.range = itemView.findViewById(R.id.range);
            this.describe = itemView.findViewById(R.id.describe);
        }

        @SuppressLint("SetTextI18n")
        public void bind(int position) {
            // SRC_IN keeps the icon's shape and fills its opaque pixels with the band color.
            this.icon.setColorFilter(this.icon.getResources().getColor(colorRes[position]), PorterDuff.Mode.SRC_IN);
            this.title.setText(titleRes[position]);
            this.range.setText(rangeTexts[position]);
            this.describe.setText(describeRes[position]);
        }
    }

}
