// Stand-in for the SVGA player's SVGAImageView, written from its callers (WeatherIconHolder): an
// ImageView that takes a clip and its play/stop calls. Clips are not decoded (see SVGAParser),
// so there are no frames to draw: the view shows its own image, if any, and nothing plays.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SVGAImageView extends AppCompatImageView {
    private SVGAVideoEntity videoItem;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        invalidate();
    }

    /** Shows frame {@code frame} and plays on if {@code andPlay}; a clip without frames shows nothing. */
    public void stepToFrame(int frame, boolean andPlay) {
        invalidate();
    }

    /** Stops playing; with {@code clear} the clip is dropped as well. */
    public void stopAnimation(boolean clear) {
        if (clear) {
            setVideoItem(null);
        }
    }
}
