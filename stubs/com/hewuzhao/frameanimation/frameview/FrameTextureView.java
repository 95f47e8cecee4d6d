// Stand-in for the frame-animation library's FrameTextureView, written from its callers
// (AnimationFrameView): a TextureView that keeps the scale type it is given. No caller hands it
// frames to play, so it draws nothing.
package com.hewuzhao.frameanimation.frameview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class FrameTextureView extends TextureView {
    private int scaleType;

    public FrameTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How frames would be fitted to the view (AnimationFrameView passes 7). */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }
}
