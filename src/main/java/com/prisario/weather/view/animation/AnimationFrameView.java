/*
 * A texture-backed frame view that forwards both constructors to its parent and sets scale type 7
 * once it is built.
 */
package com.prisario.weather.view.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.hewuzhao.frameanimation.frameview.FrameTextureView;

public class AnimationFrameView extends FrameTextureView {
    public AnimationFrameView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AnimationFrameView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setScaleType(7);
    }
}
