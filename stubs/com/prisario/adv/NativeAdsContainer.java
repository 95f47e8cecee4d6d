// Stand-in for the in-house ad library's NativeAdsContainer, written from its callers
// (WeatherCardHolder and its subclasses): the frame a card keeps for a native ad. No ad ever
// loads: load() tells the listener there is no ad view, and the container stays empty.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdsContainer extends FrameLayout {
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeAdView);
    }

    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void load() {
        if (listener != null) {
            listener.onNativeViewChanged(null);
        }
    }

    public void release() {
        removeAllViews();
    }
}
