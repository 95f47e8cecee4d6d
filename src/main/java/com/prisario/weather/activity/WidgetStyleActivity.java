/*
 * Builds a tabbed screen of style panels for icons, widget style and notifications, and keeps a
 * ViewPager and a TabLayout in step. initView fills typeKeys and pages in the same order, so a
 * key's index is also its page index and its tab index; the icon panel is left out when
 * ModeChecks.isModeSix() is true. The page to open comes from the "key_goto_type" extra at
 * creation and from onNewIntent later, and both go through selectPage, which ignores out-of-range
 * indexes. A receiver registered in shouldSkipInit forwards widget-added broadcasts to the widget
 * style page, and onDestroy unregisters it and detaches both sync listeners.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.ListUtils;
import com.lb.library.view.TabLayoutHelper;

import app.weather.ui.WeatherPageAdapter;
import app.city.manager.AdHelper;
import app.ui.widgetstyle.BasePanel;
import app.ui.widgetstyle.IconConfigPanel;
import app.ui.widgetstyle.NotificationStylePage;
import app.ui.widgetstyle.WidgetStylePage;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WidgetStyleActivity extends BaseActivity {
    /**
     * Ordered page keys. A key's position here equals its page's position in pages and its tab's
     * position, so indexOf on a key yields the page index.
     */
    private final List<String> typeKeys = new ArrayList<>();
    private final List<BasePanel> pages = new ArrayList<>();
    public WidgetReceiver widgetReceiver;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    /**
     * Read from the "key_go_to_launcher" extra in initView and refreshed in onNewIntent; it is
     * false when the extra is absent.
     */
    public boolean launchedFromLauncher;

    /**
     * The activity starts only when the runnable handed to AdHelper.showFeaturesInterstitial runs.
     * gotoType travels as "key_goto_type" so that initView can open the matching tab.
     */
    public static void start(final Activity activity, final String gotoType) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WidgetStyleActivity.class);
                intent.putExtra("key_goto_type", gotoType);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        launchedFromLauncher = getIntent().getBooleanExtra("key_go_to_launcher", false);
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupBackToolbarRes(this, R.string.themes);
        // Clearing both lists stops duplicate keys and panels from piling up if initView runs
        // again on the same instance.
        typeKeys.clear();
        pages.clear();
        // The icon key goes first when present. In mode six the keys are [type_style,
        // type_notification] and type_style sits at index 0; otherwise it sits at index 1.
        if (!ModeChecks.isModeSix())
            typeKeys.add("type_icon");
        typeKeys.add("type_style");
        typeKeys.add("type_notification");

        List<CharSequence> titles = new ArrayList<>();
        for (String key : typeKeys) {
            if ("type_icon".equals(key)) {
                titles.add(getResources().getString(R.string.icon));
                pages.add(new IconConfigPanel(this));
            } else if ("type_style".equals(key)) {
                titles.add(getResources().getString(R.string.widget_style));
                pages.add(new WidgetStylePage(this));
            } else if ("type_notification".equals(key)) {
                titles.add(getResources().getString(R.string.notification));
                pages.add(new NotificationStylePage(this));
            }
        }
        viewPager = contentView.findViewById(R.id.view_pager);
        WeatherPageAdapter adapter = new WeatherPageAdapter(pages);
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.tab_layout);
        // Existing tabs are dropped first so the tab count equals the number of titles and pages.
        tabLayout.removeAllTabs();
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles.get(i));
            tabLayout.addTab(tab);
        }
        // Keep the tabs and the pager in sync in both directions
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        TabLayoutHelper.setup(tabLayout);
        // indexOf returns -1 when the extra is missing (null) or names a key not in the list, for
        // example "type_icon" in mode six. selectPage ignores -1, so the pager stays on its first
        // page.
        selectPage(typeKeys.indexOf(getIntent().getStringExtra("key_goto_type")));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_style;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // The receiver is registered whatever super.shouldSkipInit returns, so it exists even when
        // initView never runs; onDestroy unregisters it.
        widgetReceiver = new WidgetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.widget.add.success.GENERAL");
        intentFilter.addAction("action.widget.add.success.CUSTOM");
        registerReceiver(widgetReceiver, intentFilter);
        return super.shouldSkipInit(savedInstanceState);
    }

    public void selectPage(int index) {
        // Indexes outside 0 to size-1 are ignored. The false argument jumps straight to the page
        // without a smooth scroll.
        if (index >= 0 && index < ListUtils.getSize(pages))
            viewPager.setCurrentItem(index, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (widgetReceiver != null) {
            unregisterReceiver(widgetReceiver);
        }
        // Both listeners and viewPager are assigned only in initView, so a null listener also
        // means viewPager or tabLayout may be null; the checks skip the removals in that case.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchedFromLauncher = intent.getBooleanExtra("key_go_to_launcher", false);
        // The type key is tried first. If it gives no match, the int "GotoIndex" is read from the
        // new intent; its -1 default is ignored by selectPage.
        int index = typeKeys.indexOf(intent.getStringExtra("key_goto_type"));
        if (index < 0)
            index = intent.getIntExtra("GotoIndex", -1);
        selectPage(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // type_style is always added, so this index is 0 or 1. The style state is reloaded on
        // every resume so that changes made elsewhere show when the user returns.
        BasePanel basePanel = pages.get(typeKeys.indexOf("type_style"));
        if (basePanel instanceof WidgetStylePage) {
            ((WidgetStylePage) basePanel).loadWidgetStyleState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current page index is stored under "GotoIndex", the same key name that onNewIntent
        // reads from incoming intents.
        outState.putInt("GotoIndex", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }


    public class WidgetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This uses the same lookup as onResume. The instanceof check also guards the cast
            // before the broadcast is passed on.
            BasePanel basePanel = pages.get(typeKeys.indexOf("type_style"));
            if (basePanel instanceof WidgetStylePage) {
                ((WidgetStylePage) basePanel).onWidgetAdded(context, intent);
            }
        }
    }

}
