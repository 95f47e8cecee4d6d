// Stand-in for the in-house ad library's ActivityFilter, written from its callers (AdHelper):
// says whether ads may appear over an activity.
package com.prisario.adv.filter;

import android.app.Activity;

public interface ActivityFilter {
    boolean accept(Activity activity);
}
