// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.view;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabLayoutHelper {
    private TabLayoutHelper() {
    }

    /** Once laid out, the tabs share the width if they fit in it, and scroll if they don't. */
    public static void setup(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                View strip = tabLayout.getChildAt(0);
                if (strip == null) {
                    return;
                }
                strip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                if (strip.getMeasuredWidth() <= tabLayout.getWidth()) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }
}
