/*
 * Base RecyclerView holder for weather cards. The constructor finds views that may be missing and
 * tolerates their absence through the *Safe helpers. It registers the holder as click listener for
 * the card and "more" view, and as native-ad change listener. bind stores the city, then runs
 * background, title tip, refreshContent, updateContent, header and footer hooks, then loads an ad
 * only if shouldLoadAd is overridden to true. Subclasses customise those hooks, and recycle
 * releases a loaded ad. Dragging starts from a long press on the drag icon through the
 * ItemTouchHelper passed to setItemTouchHelper.
 */
package app.weather.holder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.request.AdRequests;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.ModeChecks;
import com.prisario.weather.view.animation.AnimationDrawableView;

import app.ui.listener.ViewClickListener;
import weather.local.weather.forecast.channel.R;

public abstract class WeatherCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener, NativeAdsContainer.OnNativeViewChangedListener {
    public TextView commonTitle;
    /**
     * Assigned only in bind, so it is null until the first bind; subclass checks guard against
     * that.
     */
    public City city;
    public View moreView;
    public AppCompatImageView dragIcon;
    public AppCompatImageView moreIcon;
    public TextView moreText;
    public ContentLoadingProgressBar progressBar;
    public View contentView;
    /**
     * The container may be null for layouts without it; every use here checks it first.
     */
    protected final NativeAdsContainer nativeAdsContainer;
    protected final View nativeAdsLine;
    /**
     * Receives clicks forwarded by onClick; when null, clicks are dropped.
     */
    public ViewClickListener clickListener;
    public View commonTitleLayout;

    private ItemTouchHelper touchHelper;

    public WeatherCardHolder(View itemView) {
        super(itemView);
        commonTitleLayout = itemView.findViewById(R.id.common_title_layout);
        commonTitle = itemView.findViewById(R.id.common_title);
        moreView = itemView.findViewById(R.id.more);
        // This runs inside the base constructor, so an isDraggable override executes before
        // subclass fields are initialised and must not depend on them.
        updateMoreVisibility();
        setClickListenerSafe(moreView, this);
        moreText = itemView.findViewById(R.id.more_text);
        moreIcon = itemView.findViewById(R.id.more_icon);
        dragIcon = itemView.findViewById(R.id.common_drag_icon);
        // The drag icon and the "more" view use opposite visibility for the same isDraggable
        // value.
        setVisibilitySafe(dragIcon, isDraggable() ? View.VISIBLE : View.GONE);
        setLongClickListenerSafe(dragIcon, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Needs setItemTouchHelper to have been called before the first long press.
                touchHelper.startDrag(WeatherCardHolder.this);
                return true;
            }
        });
        progressBar = itemView.findViewById(R.id.progress_bar);
        // 初始化进度条，设置颜色
        if (progressBar != null) {
            Drawable spinnerDrawable = progressBar.getIndeterminateDrawable();
            // MULTIPLY tints the indeterminate spinner with the today_color resource.
            spinnerDrawable.setColorFilter(
                    ContextCompat.getColor(itemView.getContext(), R.color.today_color),
                    PorterDuff.Mode.MULTIPLY
            );
        }

        contentView = itemView.findViewById(com.google.android.material.R.id.content);
        // Card-wide taps go to onClick, which forwards to clickListener unless a subclass
        // overrides it.
        itemView.setOnClickListener(this);
        nativeAdsContainer = itemView.findViewById(R.id.native_ads_container);
        // When the container swaps its native view, onNativeViewChanged calls setAdView, which
        // toggles the ad divider.
        setNativeViewListener(nativeAdsContainer, this);
        nativeAdsLine = itemView.findViewById(R.id.native_ads_line);
    }

    @Override
    public void onNativeViewChanged(NativeAdView nativeAdView) {
        setAdView(nativeAdView);
    }

    public void setAdView(NativeAdView nativeAdView) {
        if (nativeAdsLine != null) {
            // The divider shows only while an ad view exists.
            nativeAdsLine.setVisibility(nativeAdView == null ? View.GONE : View.VISIBLE);
        }
    }

    public void loadAdIfNeeded() {
        // It loads only when the container exists, is not yet loaded, and the subclass opts in.
        if (nativeAdsContainer != null && !nativeAdsContainer.isLoaded() && shouldLoadAd()) {
            nativeAdsContainer.load();
        }
    }

    // 默认不加载广告，需要子类重写
    public boolean shouldLoadAd() {
        return false;
    }

    public void refreshAd() {
        loadAdIfNeeded();
    }

    public void bind(City city) {
        // The city is stored before the hooks run because every hook reads the field.
        this.city = city;
        bindCityName();
        bindTitleTip();
        // refreshContent itself calls bindCityName and bindTitleTip, so during bind both run
        // twice.
        refreshContent();
        updateContent();
        onBindHeader();
        onBindFooter();
        // The ad is loaded last, after all content hooks.
        loadAdIfNeeded();
    }

    public boolean isDraggable() {
        return false;
    }

    public void recycle() {
        // Only the ad is released here; subclasses add their own cleanup after calling super.
        releaseAd();
    }

    public void onBindHeader() {

    }

    public void onBindFooter() {

    }

    public void refreshContent() {
        bindCityName();
        bindTitleTip();
    }

    public void updateContent() {

    }

    public void releaseAd() {
        // An unloaded container is left alone. A loaded one is first removed from AdRequests and
        // then released.
        if (nativeAdsContainer != null && nativeAdsContainer.isLoaded()) {
            AdRequests.remove(nativeAdsContainer);
            nativeAdsContainer.release();
        }
    }

    public void setAnimatedIcon(AnimationDrawableView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResourcePro(resId);
        }
    }

    public void setItemTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setCallback(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindCityName() {
        BackgroundUtils.setModuleBackground(city, itemView);
    }

    public void bindTitleTip() {
        // Modes four and two keep the title layout without a city-specific background.
        if (ModeChecks.isModeFour() || ModeChecks.isModeTwo()) {
            return;
        }
        BackgroundUtils.setModuleTitleBackground(city, commonTitleLayout);
    }

    public void updateMoreVisibility() {
        // The "more" view is hidden when the card is draggable, which is when the drag icon is
        // shown instead.
        setVisibilitySafe(moreView, isDraggable() ? View.GONE : View.VISIBLE);
    }

    public void setCity(City city) {
        // Runs the full bind sequence, not just a field assignment.
        bind(city);
    }

    public void setClickListenerSafe(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }

    public void setLongClickListenerSafe(View view, View.OnLongClickListener listener) {
        if (view != null) view.setOnLongClickListener(listener);
    }

    public void setNativeViewListener(NativeAdsContainer container, NativeAdsContainer.OnNativeViewChangedListener listener) {
        if (container != null) container.setOnNativeViewChangedListener(listener);
    }

    public void setTextSafe(TextView view, CharSequence text) {
        if (view != null) view.setText(text);
    }

    public void setVisibilitySafe(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }
}
