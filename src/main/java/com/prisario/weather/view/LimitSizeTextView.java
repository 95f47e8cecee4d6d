package com.prisario.weather.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisario.weather.view.textview.AutofitHelper;

/**
 * TextView whose text shrinks to fit its width instead of being cut, through AutofitHelper (the
 * AutofitTextView attributes set the smallest size and the precision).
 */
public class LimitSizeTextView extends AppCompatTextView {

    public LimitSizeTextView(Context context) {
        this(context, null);
    }

    public LimitSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AutofitHelper.create(this, attrs, defStyleAttr);
    }
}
