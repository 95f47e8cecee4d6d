/*
 * Wraps each child added to this frame in an AutofitHelper, using the sizeToFit, minTextSize and
 * precision attributes read once at construction. Every child is cast to TextView, so adding any
 * other kind of view makes addView throw ClassCastException. Each helper is kept in a weak map
 * keyed by its view.
 */
package com.prisario.weather.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

import weather.local.weather.forecast.channel.R;

/**
 * Layout that attaches an AutofitHelper to each TextView child added to it.
 */
public class AutofitLayout extends FrameLayout {

    private boolean autofitEnabled;
    private float precision;
    private float minTextSize;
    /**
     * WeakHashMap drops an entry once its TextView is no longer strongly referenced elsewhere.
     */
    private WeakHashMap<View, AutofitHelper> viewHelpers = new WeakHashMap<>();

    public AutofitLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        readAttributes(context, attributes, 0);
    }

    public AutofitLayout(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        readAttributes(context, attributes, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attributes, int defStyle) {
        boolean autofitEnabled_ = true;
        // -1 marks a value absent from the attributes; addView only applies values above zero, so
        // an explicit 0 is ignored as well.
        float minTextSize_ = -1;
        float precision_ = -1;

        if (attributes != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.AutofitTextView, defStyle, 0);
            autofitEnabled_ = typedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize_ = typedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
            precision_ = typedArray.getFloat(R.styleable.AutofitTextView_precision, -1);
            typedArray.recycle();
        }

        autofitEnabled = autofitEnabled_;
        minTextSize = minTextSize_;
        precision = precision_;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        TextView textView = (TextView) child;
        // create(textView) already enables the helper, so passing false here detaches its
        // listeners again and restores the view's original text size.
        AutofitHelper autofitHelper = AutofitHelper.create(textView)
                .setEnabled(autofitEnabled);

        // Only apply values that were set in the attributes; -1 means not set.
        if (precision > 0) {
            autofitHelper.setPrecision(precision);
        }
        if (minTextSize > 0) {
            autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        viewHelpers.put(textView, autofitHelper);
    }
}
