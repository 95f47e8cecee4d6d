/*
 * Vertical container that inflates layout_custom_toolbar into itself and wraps its Toolbar and a
 * separate title TextView. Both fields are bound in onFinishInflate, so every other method needs
 * that to have run, which happens when the view is inflated from XML. setupToolbar installs the
 * toolbar as the activity's support action bar, empties the Toolbar's own title and writes the
 * text into the title view; the setTitle overloads and the title colour also target that view.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisario.weather.base.BaseActivity;

import weather.local.weather.forecast.channel.R;

public class CustomToolbarLayout extends LinearLayout {
    private Toolbar toolbar;
    private TextView titleView;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The inflated views become children here, in the constructor, before onFinishInflate
        // looks them up.
        inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }

    /**
     * Always hides the title view, for toolbars where the added view takes the title's place.
     */
    public void addToToolbar(View view, ViewGroup.LayoutParams layoutParams) {
        addViewToToolbar(view, layoutParams, true);
    }

    public void addViewToToolbar(View view, ViewGroup.LayoutParams layoutParams, boolean hideTitle) {
        toolbar.addView(view, layoutParams);
        if (hideTitle) {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * The title resource is resolved through the activity before delegating.
     */
    public void setupBackToolbarRes(AppCompatActivity activity, int titleRes) {
        setupBackToolbar(activity, activity.getString(titleRes));
    }

    public void setupBackToolbar(AppCompatActivity activity, String title) {
        // Uses the back vector as navigation icon and routes its clicks to the activity's
        // onBackPressed.
        setupToolbar(activity, title, R.drawable.vector_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setupToolbar(AppCompatActivity activity, String title, int navIconId, OnClickListener onClickListener) {
        BaseActivity.applyCutoutMargin(activity, this);
        // The Toolbar's built-in title is emptied so the text appears only in titleView.
        toolbar.setTitle("");
        titleView.setText(title);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar();
        // A navIconId of 0 leaves the navigation icon and listener untouched, so onClickListener
        // is ignored in that case.
        if (navIconId != 0) {
            toolbar.setNavigationIcon(navIconId);
            toolbar.setNavigationOnClickListener(onClickListener);
        }

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        // The toolbar is taken by position as the second direct child; changing the child order of
        // the inflated layout breaks this cast.
        toolbar = (Toolbar) getChildAt(1);
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
    }


    public void setNavigationIcon(int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }
}
