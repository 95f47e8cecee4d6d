// Stand-in for the pull-to-refresh library's RefreshLayout, written from its callers
// (CurrentCityPager): the layout as a refresh listener receives it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
