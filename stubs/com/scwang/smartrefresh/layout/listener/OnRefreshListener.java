// Stand-in for the pull-to-refresh library's OnRefreshListener, written from its callers
// (CurrentCityPager): called when the user pulls the layout to refresh.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
