// Stand-in for the pull-to-refresh library's SmartRefreshLayout, written from its callers
// (CurrentCityPager): androidx SwipeRefreshLayout does the pull and the spinner; a pull calls the
// OnRefreshListener, autoRefresh shows the spinner from code and finishRefresh hides it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    // Named in full: inside this class the simple name would mean SwipeRefreshLayout's own.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    /**
     * Shows the refreshing spinner after {@code delayed} ms (now if 0 or less). With
     * {@code animationOnly} the listener is not called, because the caller loads by itself;
     * otherwise it is called as for a pull. The spinner is not animated by drag, so
     * {@code duration} and {@code dragRate} have no effect.
     */
    public void autoRefresh(int delayed, int duration, float dragRate, final boolean animationOnly) {
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (isRefreshing()) {
                    return;
                }
                setRefreshing(true);
                if (!animationOnly && refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        };
        if (delayed > 0) {
            postDelayed(start, delayed);
        } else {
            start.run();
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    /** The spinner just stops; success or failure is not shown. */
    public void finishRefresh(boolean success) {
        setRefreshing(false);
    }

    /** Stops the spinner after {@code delayed} ms (now if 0 or less). */
    public void finishRefresh(int delayed, boolean success) {
        if (delayed > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, delayed);
        } else {
            setRefreshing(false);
        }
    }
}
