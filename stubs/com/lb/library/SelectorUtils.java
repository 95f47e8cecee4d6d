// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library;

import android.content.res.ColorStateList;

public final class SelectorUtils {
    private SelectorUtils() {
    }

    /** One colour for selected views, another for the rest. */
    public static ColorStateList createSelectedColorList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
    }
}
