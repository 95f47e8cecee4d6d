/*
 * Base for the offscreen views that styles render into bitmaps. Construction inflates the
 * subclass's layout into this FrameLayout and sets the background image when the layout has
 * widget_background. setCity then measures with no constraints and lays the view out at its
 * measured size, so it can be drawn without being attached to a window.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

public abstract class BaseView extends FrameLayout {

    public City mCity;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the base constructor, before subclass fields are assigned, so
        // getLayoutId and getBackgroundId must not rely on subclass state.
        initView();
    }

    private void initView() {
        inflate(getContext(), getLayoutId(), this);
        AppCompatImageView backgroundLayout = findViewById(R.id.widget_background);
        if (backgroundLayout != null) {
            backgroundLayout.setImageResource(getBackgroundId());
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getBackgroundId();

    /**
     * width and height are not used here; the size comes from measuring the content with no
     * constraints.
     */
    public void setCity(City city, int width, int height) {
        mCity = city;
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
