/*
 * Slides a row by scrolling that row's own content with scrollTo, between 0 and its menu width.
 * onInterceptTouchEvent picks the row on ACTION_DOWN and claims the gesture once it turns
 * horizontal. onTouchEvent then moves the row and, on release, starts a Scroller toward fully open
 * or fully closed. computeScroll plays that animation on flingView, and openView remembers the
 * open row so the next touch elsewhere closes it.
 */
package com.prisario.weather.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose rows slide left to show a menu. A row that can slide is a ViewGroup whose
 * last child is the menu, laid out past the row's right edge; sliding scrolls the row by up to the
 * menu's width. Only one row is open at a time.
 */
public class SlideRecyclerView extends RecyclerView {

    /**
     * The speed in pixels per second (the tracker is computed over 1000 ms) above which the fling
     * direction alone decides open or closed.
     */
    private static final int SNAP_VELOCITY = 600;

    private final int touchSlop;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private boolean slideEnable = true;
    private boolean sliding;
    private float firstX;
    private float firstY;
    private float lastX;
    private ViewGroup flingView;
    private ViewGroup openView;
    /**
     * The menu width of flingView, read on ACTION_DOWN; zero means the row cannot slide.
     */
    private int menuWidth;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /** Turns sliding on or off; rows already open stay open until closeSlideMenu. */
    public void setSlideEnable(boolean slideEnable) {
        this.slideEnable = slideEnable;
    }

    /** Closes the open row, if any. */
    public void closeSlideMenu() {
        if (openView != null && openView.getScrollX() != 0) {
            // Scrolls from the current offset back to 0 over 250 ms. computeScroll applies the
            // frames to flingView, which is why flingView is pointed at the open row.
            scroller.startScroll(openView.getScrollX(), 0, -openView.getScrollX(), 0, 250);
            flingView = openView;
            invalidate();
        }
        openView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!slideEnable) {
            return super.onInterceptTouchEvent(e);
        }
        float x = e.getX();
        float y = e.getY();
        obtainVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during an animation first jumps the animating row to its end offset, so
                // the new gesture starts from a settled row.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    if (flingView != null) {
                        flingView.scrollTo(scroller.getFinalX(), 0);
                    }
                }
                firstX = lastX = x;
                firstY = y;
                ViewGroup touched = findSlideView(x, y);
                if (openView != null && openView != touched) {
                    // A touch anywhere else closes the open row first.
                    closeSlideMenu();
                    // Returning true takes the gesture from the children, so this tap only closes
                    // the menu and does not reach the row under it.
                    return true;
                }
                flingView = touched;
                menuWidth = menuWidthOf(flingView);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - firstX);
                float dy = Math.abs(y - firstY);
                // The slide starts only past the touch slop and when the move is more sideways
                // than vertical. For example, with a slop of 24, dx 30 and dy 10 start it, while
                // dx 30 and dy 40 leave vertical scrolling to RecyclerView.
                if (flingView != null && menuWidth > 0 && dx > touchSlop && dx > dy) {
                    sliding = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseVelocity();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding || flingView == null) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        obtainVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // lastX - x is positive when the finger moves left, which raises scrollX and
                // reveals the menu. The clamp keeps it in 0..menuWidth: with menuWidth 200 and
                // scrollX 190, a 20 px move left gives 210, clamped to 200.
                int scrollX = (int) (flingView.getScrollX() + (lastX - x));
                flingView.scrollTo(Math.max(0, Math.min(menuWidth, scrollX)), 0);
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int current = flingView.getScrollX();
                boolean open;
                // A fast fling wins, and a negative (leftward) velocity opens the row. Otherwise
                // the row opens past half the menu: with menuWidth 200, an offset of 120 opens and
                // 90 closes.
                if (Math.abs(velocity) > SNAP_VELOCITY) {
                    open = velocity < 0;
                } else {
                    open = current > menuWidth / 2;
                }
                int target = open ? menuWidth : 0;
                scroller.startScroll(current, 0, target - current, 0, 250);
                openView = open ? flingView : null;
                sliding = false;
                // sliding is cleared first so that releaseVelocity actually recycles the tracker.
                releaseVelocity();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame invalidates again until the Scroller has no frames left.
        if (flingView != null && scroller.computeScrollOffset()) {
            flingView.scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    private ViewGroup findSlideView(float x, float y) {
        View child = findChildViewUnder(x, y);
        return child instanceof ViewGroup ? (ViewGroup) child : null;
    }

    private static int menuWidthOf(ViewGroup row) {
        // A row needs a content child plus a menu child, and a GONE menu also yields 0.
        if (row == null || row.getChildCount() < 2) {
            return 0;
        }
        View menu = row.getChildAt(row.getChildCount() - 1);
        return menu.getVisibility() == View.GONE ? 0 : menu.getWidth();
    }

    private void obtainVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void releaseVelocity() {
        if (velocityTracker != null && !sliding) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
