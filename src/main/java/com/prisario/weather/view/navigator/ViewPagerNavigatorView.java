/*
 * Tracks either a ViewPager or a ViewPager2 and publishes its current page and scroll fraction in
 * position and positionOffset, invalidating this view on each change so subclasses can redraw.
 * Each pager type has an observer that registers a page listener on the pager and a data observer
 * on its adapter. Binding one pager type unbinds the other observer first, so only one pager
 * writes the fields at a time. Adapter data changes reset position to the pager's current item and
 * leave positionOffset as it was.
 */
package com.prisario.weather.view.navigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public class ViewPagerNavigatorView extends View {
    private ViewPagerObserver pagerObserver;
    private ViewPager2Observer pager2Observer;
    /**
     * Written by the observers, read by subclasses when drawing.
     */
    public int position;
    public float positionOffset;

    public ViewPagerNavigatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViewPagerNavigatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Drops any ViewPager2 binding before binding the ViewPager; the observer is created once and
     * reused on later calls.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (pager2Observer != null) {
            ViewPager2Observer.bindViewPager2(pager2Observer, null);
            pager2Observer = null;
        }
        if (pagerObserver == null) {
            pagerObserver = new ViewPagerObserver(this);
        }
        ViewPagerObserver.bindViewPager(pagerObserver, viewPager);
    }

    /**
     * Drops any ViewPager binding before binding the ViewPager2.
     */
    public void setupWithViewPager(ViewPager2 viewPager) {
        if (pagerObserver != null) {
            ViewPagerObserver.bindViewPager(pagerObserver, null);
            pagerObserver = null;
        }
        if (pager2Observer == null) {
            pager2Observer = new ViewPager2Observer(this);
        }
        ViewPager2Observer.bindViewPager2(pager2Observer, viewPager);
    }

    public static class ViewPagerObserver extends DataSetObserver {
        public final ViewPagerNavigatorView navigator;
        public ViewPager viewPager;
        public PagerAdapter pagerAdapter;
        public final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();
        public final ViewPager.OnAdapterChangeListener adapterChangeListener = new PagerAdapterChangeListener();

        public ViewPagerObserver(ViewPagerNavigatorView navigator) {
            this.navigator = navigator;
        }

        /**
         * Rebinding the same pager does nothing. Listeners are removed from the old pager before
         * they are added to the new one, so no pager keeps duplicate listeners. Passing null
         * releases the adapter and resets position to 0.
         */
        public static void bindViewPager(ViewPagerObserver observer, ViewPager viewPager) {
            if (observer.viewPager == viewPager) {
                return;
            }
            if (observer.viewPager != null) {
                observer.viewPager.removeOnPageChangeListener(observer.pageChangeListener);
                observer.viewPager.removeOnAdapterChangeListener(observer.adapterChangeListener);
            }
            if (viewPager != null) {
                observer.viewPager = viewPager;
                final PagerAdapter pagerAdapter = viewPager.getAdapter();
                // A pager without an adapter yet gets one later through the adapter change
                // listener.
                if (pagerAdapter != null) {
                    observer.setPagerAdapter(pagerAdapter);
                }
                observer.viewPager.addOnPageChangeListener(observer.pageChangeListener);
                observer.viewPager.addOnAdapterChangeListener(observer.adapterChangeListener);
            } else {
                observer.viewPager = null;
                observer.setPagerAdapter(null);
            }
        }

        /**
         * Uses 0 when no pager is bound.
         */
        public final void updateFromPager() {
            navigator.position = viewPager == null ? 0 : viewPager.getCurrentItem();
            navigator.invalidate();
        }

        /**
         * Only the current adapter stays registered, so data changes in a replaced adapter no
         * longer reach the navigator.
         */
        public final void setPagerAdapter(PagerAdapter newAdapter) {
            if (pagerAdapter == newAdapter) {
                return;
            }
            if (pagerAdapter != null) {
                pagerAdapter.unregisterDataSetObserver(this);
            }
            if (newAdapter != null) {
                pagerAdapter = newAdapter;
                newAdapter.registerDataSetObserver(this);
            } else {
                pagerAdapter = null;
            }
            updateFromPager();
        }

        @Override
        public void onChanged() {
            updateFromPager();
        }

        @Override
        public void onInvalidated() {
            updateFromPager();
        }

        /**
         * Only scroll progress is tracked; a selection is reflected through the scroll callbacks
         * that go with it.
         */
        public class PageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                navigator.position = position;
                navigator.positionOffset = positionOffset;
                navigator.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }

        public class PagerAdapterChangeListener implements ViewPager.OnAdapterChangeListener {
            @Override
            public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                // Ignores events from a pager this observer is no longer bound to.
                if (viewPager == ViewPagerObserver.this.viewPager) {
                    setPagerAdapter(newAdapter);
                }

            }
        }
    }

    public static class ViewPager2Observer extends ViewPager2.OnPageChangeCallback {
        public final ViewPagerNavigatorView navigator;
        public RecyclerView.Adapter<?> recyclerAdapter;
        public ViewPager2 viewPager2;
        public final RecyclerView.AdapterDataObserver dataObserver = new PagerDataObserver();

        public ViewPager2Observer(ViewPagerNavigatorView navigator) {
            this.navigator = navigator;
        }

        /**
         * The old pager's callback and the old adapter's data observer are removed before
         * rebinding. The ViewPager2 must have its adapter set before this call, otherwise an
         * IllegalStateException is thrown. A successful bind syncs position at once.
         */
        public static void bindViewPager2(ViewPager2Observer observer, ViewPager2 viewPager2) {
            if (observer.viewPager2 == viewPager2) {
                return;
            }
            if (observer.viewPager2 != null) {
                observer.viewPager2.unregisterOnPageChangeCallback(observer);
            }
            if (observer.recyclerAdapter != null) {
                observer.recyclerAdapter.unregisterAdapterDataObserver(observer.dataObserver);
            }
            if (viewPager2 != null) {
                observer.viewPager2 = viewPager2;
                observer.viewPager2.registerOnPageChangeCallback(observer);
                if (observer.viewPager2.getAdapter() == null) {
                    throw new IllegalStateException("setupWithViewPager(ViewPager2 viewPager2) 之前需要确保设置Adapter");
                }
                observer.recyclerAdapter = observer.viewPager2.getAdapter();
                observer.recyclerAdapter.registerAdapterDataObserver(observer.dataObserver);
                observer.updateFromPager();
                return;
            }
            // Passing null clears both references without touching position.
            observer.viewPager2 = null;
            observer.recyclerAdapter = null;

        }

        public final void updateFromPager() {
            navigator.position = viewPager2 == null ? 0 : viewPager2.getCurrentItem();
            navigator.invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            navigator.position = position;
            navigator.positionOffset = positionOffset;
            navigator.invalidate();
        }

        /**
         * Every kind of adapter change re-reads the pager's current item, since inserts, moves and
         * removals can change which index is current.
         */
        public class PagerDataObserver extends RecyclerView.AdapterDataObserver {
            @Override
            public void onChanged() {
                updateFromPager();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateFromPager();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                updateFromPager();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateFromPager();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                updateFromPager();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateFromPager();
            }
        }
    }
}
