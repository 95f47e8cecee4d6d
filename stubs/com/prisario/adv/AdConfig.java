// Stand-in for the in-house ad library's AdConfig, written from its callers (AdHelper): the
// settings handed to AdManager.init. No ad is shown whatever they say, so none is kept.
package com.prisario.adv;

import com.prisario.adv.filter.ActivityFilter;
import com.prisario.appwall.filter.ActivityCondition;

public class AdConfig {
    public AdConfig setAdEnabled(boolean enabled) {
        return this;
    }

    public AdConfig setAdTypeEnabled(int adType, boolean enabled) {
        return this;
    }

    public AdConfig setShowCondition(ActivityCondition condition) {
        return this;
    }

    public AdConfig setActivityFilter(ActivityFilter filter) {
        return this;
    }
}
