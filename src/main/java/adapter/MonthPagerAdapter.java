/*
 * Backs a ViewPager with a list of PageItem objects. Each position's view is added to the
 * container and returned as the page object, so isViewFromObject compares by identity and
 * destroyItem removes that same view. A null list counts as no pages.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import page.PageItem;

import java.util.List;

/**
 * Shows one PageItem per page; the page's own view is the pager's object.
 */
public class MonthPagerAdapter extends PagerAdapter {
    private final List<PageItem> pages;

    public MonthPagerAdapter(List<PageItem> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getView(container);
        // A view that already has a parent is returned without being added again, since addView
        // throws for such a child.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
