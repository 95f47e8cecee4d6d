/*
 * Shows either a frame animation or a still image from a drawable resource, and starts or stops
 * the animation as the view is attached or detached. Animated drawables are inflated on a pool
 * thread and applied through a main-thread post. A shared load token makes sure only the newest
 * request, animated or still, reaches the view. In debug builds a shared counter tracks how many
 * frame animations this view type has running, and the count is logged a second after each change.
 */
package com.prisario.weather.view.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.utils.AtomicCounter;
import com.prisario.weather.utils.ImageLoader;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.executor.BackgroundExecutor;
import com.lb.library.executor.ThreadPoolManager;

import app.weather.icon.IconManager;

import weather.local.weather.forecast.channel.R;

public class AnimationDrawableView extends AppCompatImageView {
    private final boolean autoStart;
    /**
     * True from the moment this view starts an AnimationDrawable until it stops it. It pairs each
     * debug counter decrement with an earlier increment.
     */
    private boolean animating;
    private Drawable frameDrawable;
    /**
     * Bumped on every load request. A posted result applies only if its captured value still
     * matches.
     */
    private int loadToken;


    public AnimationDrawableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animating = false;
        // Reads this view's styleable attributes from the layout. The array is recycled once
        // autoStart is read.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimationDrawableView);
        // autoStart defaults to true when the attribute is
        // absent.
        this.autoStart = array.getBoolean(R.styleable.AnimationDrawableView_autoStart, true);
        array.recycle();
    }

    //适合动画和静态两种图片
    public void setImageResourceAnimated(final int resId, final boolean isAnimation) {
        // Stops the drawable now shown before it is replaced. Afterwards getDrawable returns the
        // new one, and the old animation could no longer be reached to stop it.
        stopAnimation();
        // Example: two calls in quick succession capture tokens 1 and 2. When the first load's
        // post runs, loadToken is 2, so it returns without touching the view.
        final int token = ++loadToken;
        if (isAnimation) {
            try {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    public void run() {
                        // Inflation runs off the main thread. Only the finished drawable is handed
                        // back through MainHandler.
                        final Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
                        MainHandler.getInstance().post(new Runnable() {
                            public void run() {
                                if (token != loadToken) {
                                    return;
                                }
                                frameDrawable = drawable;
                                if (frameDrawable != null) {
                                    setImageDrawable(frameDrawable);
                                }
                                // Runs even if inflation gave null. It then acts on whatever
                                // drawable is already shown, and starts it only if that is an
                                // AnimationDrawable that is not running.
                                startAnimation();
                            }
                        });
                    }
                });
                return;
            } catch (Exception e) {
                LogUtil.error("AlexLog", "设置帧动画报错");
                LogUtil.error("AlexLog", e);
                return;
            }
        }
        setImageResourceStill(resId);
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            // Skips a drawable that is already running, so the counter is not counted twice for
            // one animation.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
                animating = true;
                if (LogUtil.debug) {
                    AtomicCounter.counter.incrementAndGet();
                    BackgroundExecutor.executeDelayed("AnimatedUtilsAtomicInteger", new Runnable() {
                        public void run() {
                            LogUtil.log("AlexLog", "帧动画 = " + AtomicCounter.counter.get());
                        }
                    }, 1000);
                }
            }
        }
    }

    public void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // Clears the flag even if the drawable had already stopped by itself, so the debug
            // count still drops once per start.
            if (animating) {
                animating = false;
                if (LogUtil.debug) {
                    AtomicCounter.counter.decrementAndGet();
                    BackgroundExecutor.executeDelayed("AnimatedUtilsAtomicInteger", new Runnable() {
                        public void run() {
                            LogUtil.log("AlexLog", "帧动画 = " + AtomicCounter.counter.get());
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the current frame animation on re-attach, because detaching stopped it.
        if (this.autoStart) {
            startAnimation();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Leaves loadToken unchanged, so an animated load still in flight can replace this image
        // when its post runs.
        super.setImageResource(resId);
    }

    public void setImageResourcePro(int resId) {
        // The current icon set chooses between the animated path and the still path.
        setImageResourceAnimated(resId, IconManager.getInstance().getIconSet().isAnimated());
    }

    public void setImageResourceStill(int resId) {
        // A still image supersedes an animated load still in flight.
        loadToken++;
        ImageLoader.loadImage(this, resId);
    }
}
