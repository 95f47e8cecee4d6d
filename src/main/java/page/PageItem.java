package page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a pager. Its view is made on first use and kept.
 */
public abstract class PageItem {
    protected final Activity activity;
    private View view;

    public PageItem(Activity activity) {
        this.activity = activity;
    }

    protected abstract View createView(ViewGroup parent);

    public View getView(ViewGroup parent) {
        if (view == null) {
            view = createView(parent);
        }
        return view;
    }
}
