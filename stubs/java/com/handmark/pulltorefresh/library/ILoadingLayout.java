/*
 * Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout of PullToRefresh (not served by a
 * registry). The texts a loading row shows while it is pulled, ready to be released, and refreshing,
 * and the smaller "last updated" line below them.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
