/*
 * Pages a list of fragments through FragmentStatePagerAdapter, which creates, saves and removes
 * their state as the pager asks; the overridden instantiateItem and destroyItem only pass through
 * to it.
 */
package app.weather.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prisario.weather.base.BaseFragment;

import java.util.List;

public class WeatherFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<String> titles;
    private final List<BaseFragment> fragments;

    public WeatherFragmentAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments, List<String> titles) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null fragment list means zero pages.
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, each page is named by its fragment's simple class name; with titles, the
        // list must be at least as long as the fragment list.
        return (titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position));
    }
}
