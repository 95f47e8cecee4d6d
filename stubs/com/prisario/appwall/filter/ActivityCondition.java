// Stand-in for the in-house app-wall library's ActivityCondition, written from its callers
// (AdHelper, which hands it to AdConfig as the show condition): says whether something may show
// over an activity.
package com.prisario.appwall.filter;

import android.app.Activity;

public interface ActivityCondition {
    boolean check(Activity activity);
}
