/*
 * Shows a radar map for one city in a web view, with an archive of an earlier load shown in a
 * second web view until the live map reports it is ready. initView calls finish() and returns when
 * no city is set. Otherwise it picks the cached or the live view depending on whether the city's
 * .mht file exists under CACHE_DIR, then starts the live map. onWindyReady switches to the live
 * view and schedules saveWebArchive, which writes that same file two seconds later so the next
 * visit has a cache.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.radar.WindyWebView;
import com.lb.library.AppContextHolder;
import com.lb.library.MainHandler;

import app.city.manager.AdHelper;

import java.io.File;
import java.io.IOException;

import weather.local.weather.forecast.channel.R;

public class WindyActivity extends BaseActivity implements WindyWebView.WindyMapListener {
    /**
     * Computed once when the class loads, from the parent of the application's files directory, so
     * AppContextHolder must already hold the application by then. The trailing slash lets file
     * names be appended directly.
     */
    public static final String CACHE_DIR = AppContextHolder.getInstance().getApplication().getFilesDir().getParent() + "/RadarCache/";
    private ContentLoadingProgressBar loadingBar;
    private View loadingLayout;
    private WindyWebView webView, cacheWebView;

    /**
     * city.getCityKey() runs inside the runnable, so city must be non-null. The ad-pending flag is
     * set only when the caller is a MainActivity.
     */
    public static void start(final Activity activity, final City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WindyActivity.class);
                putCityParam(intent, city.getCityKey());
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });
    }

    private void saveWebArchive() {
        // The runnable runs on the main handler 2000 ms after the call, that is, after
        // onWindyReady.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                File file = new File(CACHE_DIR);
                // The cache directory is created on first use. If it neither exists nor can be
                // made, nothing is saved.
                if (file.exists() || file.mkdirs()) {
                    // One archived radar page per city
                    File cache = new File(CACHE_DIR + city.getCityKey() + ".mht");
                    if (!cache.exists()) {
                        try {
                            // When createNewFile returns false, no file was made, so the save is
                            // skipped.
                            if (!cache.createNewFile())
                                return;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The archive is rewritten on every ready callback, replacing the copy from
                    // the previous visit.
                    webView.saveWebArchive(cache.getPath());
                }
            }
        }, 2000);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (city == null) {
            finish();
        }
        if (city == null) {
            finish();
            return;
        }
        ((CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout)).setupBackToolbar(this, getResources().getString(R.string.radar_map) + " · " + (city == null ? "" : city.getCityName()));
        loadingLayout = findViewById(R.id.loading_layout);
        loadingBar = findViewById(R.id.loading_view);
        Drawable drawable = loadingBar.getIndeterminateDrawable();
        // MULTIPLY tints the indeterminate spinner's drawable with chart_line_hot_color.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.chart_line_hot_color), PorterDuff.Mode.MULTIPLY);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingBar.show();
        cacheWebView = findViewById(R.id.cache);
        webView = findViewById(R.id.web_view);
        File cache = new File(CACHE_DIR + city.getCityKey() + ".mht");
        // Show the cached archive while the live map loads
        if (cache.exists()) {
            // With a cache present the spinner hides at once and the live webView stays GONE until
            // onWindyReady. The live map still loads through showCity below.
            loadingLayout.setVisibility(View.GONE);
            loadingBar.hide();
            cacheWebView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            cacheWebView.loadUrl(Uri.fromFile(cache).toString());
        } else {
            cacheWebView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        webView.showCity(city);
        webView.setOnWindyMapListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_windy;
    }

    @Override
    public void onWindyReady() {
        // The live view is shown whichever branch initView took. In the cached case this is the
        // swap from the archive to the live map.
        loadingLayout.setVisibility(View.GONE);
        loadingBar.hide();
        cacheWebView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        saveWebArchive();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
