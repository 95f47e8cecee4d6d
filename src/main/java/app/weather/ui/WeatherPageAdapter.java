/*
 * Shows BasePanel objects as ViewPager pages without using fragments. instantiateItem calls
 * onAttach and then attach on the panel and returns the panel itself as the page key.
 * isViewFromObject matches that key against the panel's view, and destroyItem calls detach. No
 * state is saved or restored, so pages are rebuilt from the list.
 */
package app.weather.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.widgetstyle.BasePanel;

import java.util.List;

public class WeatherPageAdapter extends PagerAdapter {

    /**
     * Held by reference, so the pager reads the caller's list; null gives zero pages.
     */
    private List<BasePanel> pages;
    private final List<String> titles;

    public WeatherPageAdapter(List<BasePanel> list) {
        this(list, null);
    }

    public WeatherPageAdapter(List<BasePanel> list, List<String> titles) {
        this.pages = list;
        this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the panel, not its view, as the page key.
        return view == ((BasePanel) object).getView();
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        ((BasePanel) object).detach();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        BasePanel panel = this.pages.get(position);
        panel.onAttach();
        panel.attach(viewGroup);
        return panel;
    }

    @Override
    public int getCount() {
        return this.pages != null ? this.pages.size() : 0;
    }

    // Treat every page as changed so the pager rebuilds it on data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles, the base PagerAdapter title is used.
        return titles == null ? super.getPageTitle(position) : titles.get(position);
    }

    @Override
    public void startUpdate(ViewGroup viewGroup) {
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves no pager state to hand back, and restoreState ignores its
        // argument.
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }
}
