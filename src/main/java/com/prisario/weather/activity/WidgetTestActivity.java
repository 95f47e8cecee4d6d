/*
 * A debug screen that previews one widget style at a time inside a FrameLayout. On start it takes
 * the selected style from WidgetStyleManager and turns its class name into a view name; after
 * that, each options-menu item's title serves as the name. showStyle maps the name to a view
 * class, binds it to the city from WidgetUtils.getCity() and replaces the container's contents.
 * Rapid repeat taps on a menu item are dropped through ClickThrottle.
 */
package com.prisario.weather.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.widget.Widget4x1View;
import com.prisario.weather.widget.Widget4x4View;
import com.prisario.weather.widget.WidgetUtils;
import com.prisario.weather.widget.style.BaseStyle;
import com.prisario.weather.widget.style.BaseView;
import com.prisario.weather.widget.style.BookView;
import com.prisario.weather.widget.style.DarkView;
import com.prisario.weather.widget.style.GradientView;
import com.prisario.weather.widget.style.JapaneseView;
import com.prisario.weather.widget.style.LucencyView;
import com.prisario.weather.widget.style.MetalView;
import com.prisario.weather.widget.style.NaturalView;
import com.prisario.weather.widget.style.River3DView;
import com.prisario.weather.widget.style.SunsetGlowView;
import com.prisario.weather.widget.style.Technology1View;
import com.prisario.weather.widget.style.Technology2View;
import com.prisario.weather.widget.style.TownIllustrationView;
import com.prisario.weather.widget.style.WidgetStyleManager;

import weather.local.weather.forecast.channel.R;

public class WidgetTestActivity extends BaseActivity {

    /**
     * Fetched once in initView and reused for every preview. A city change made while this screen
     * is open is not picked up until initView runs again.
     */
    private City widgetCity;
    private FrameLayout container;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout customToolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setupBackToolbar(this, "Widget调试");
        widgetCity = WidgetUtils.getCity();
        container = findViewById(R.id.test_view);
        BaseStyle baseStyle = WidgetStyleManager.getInstance().getSelectStyle();
        if (baseStyle != null) {
            // Style classes map to preview views by name, e.g. DarkStyle -> DarkView
            showStyle(baseStyle.getClass().getSimpleName().replace("Style", "View"));
        }

    }

    /**
     * Names are matched exactly and case-sensitively. A name that matches no case leaves
     * viewWidget null, so the current preview stays on screen unchanged.
     */
    private void showStyle(String name) {
        FrameLayout viewWidget = null;
        switch (name) {
            case "Technology1View":
                viewWidget = new Technology1View(this);
                break;
            case "TownIllustrationView":
                viewWidget = new TownIllustrationView(this);
                break;
            case "JapaneseView":
                viewWidget = new JapaneseView(this);
                break;
            case "GradientView":
                viewWidget = new GradientView(this);
                break;
            case "Widget4x1View":
                viewWidget = new Widget4x1View(this);
                break;
            case "River3DView":
                viewWidget = new River3DView(this);
                break;
            case "SunsetGlowView":
                viewWidget = new SunsetGlowView(this);
                break;
            case "Technology2View":
                viewWidget = new Technology2View(this);
                break;
            case "BookView":
                viewWidget = new BookView(this);
                break;
            case "MetalView":
                viewWidget = new MetalView(this);
                break;
            case "Widget4x4View":
                viewWidget = new Widget4x4View(this);
                break;
            case "NaturalView":
                viewWidget = new NaturalView(this);
                break;
            case "DarkView":
                viewWidget = new DarkView(this);
                break;
            case "LucencyView":
                viewWidget = new LucencyView(this);
                break;
        }
        if (viewWidget != null) {
            // Widget4x1View and Widget4x4View get their own setCity calls. Every other case is
            // cast to BaseView, so any view added to the switch must be a BaseView or one of these
            // two, or the cast throws ClassCastException.
            if (viewWidget instanceof Widget4x1View) {
                ((Widget4x1View) viewWidget).setCity(widgetCity, 1185, 897);
            } else if (viewWidget instanceof Widget4x4View) {
                ((Widget4x4View) viewWidget).setCity(widgetCity, 1185, 897);
            } else {
                ((BaseView) viewWidget).setCity(widgetCity, 1185, 897);
            }
            // The old preview is removed first so that the container holds only one preview at a
            // time.
            container.removeAllViews();
            container.addView(viewWidget);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so that repeated calls do not duplicate its items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_widget_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A throttled tap still returns true, so the event is consumed without switching the
        // preview.
        if (ClickThrottle.isRapidRepeat(item.getItemId())) {
            return true;
        }
        // The item's title is used as the view name. It must equal a case label such as "DarkView"
        // for a preview to appear; any other title changes nothing.
        showStyle(item.getTitle().toString());
        return true;
    }
}
