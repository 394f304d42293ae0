/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of PullToRefresh (not served by
 * a registry). A vertical LinearLayout around the refreshable view, with a loading row above it
 * (placed by the subclass) and one below it. Dragging down when the view is at its top, or up when
 * it is at its end and the mode is BOTH, opens the row; released past its full height it stays
 * open with the refreshing text and the OnRefreshListener is called, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Only pulling down from the top refreshes. */
        PULL_FROM_START,
        /** Pulling down from the top and up from the end both refresh. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    /** Height of an open loading row; a pull this far (half the finger's travel) refreshes. */
    private final int refreshHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private int pulling = PULL_NONE;
    private float initialY;
    private int pullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context, "下拉刷新", true);
        footerLayout = new LoadingLayout(context, "上拉刷新", false);
        refreshableView = createRefreshableView(context, headerLayout);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the refreshable view and puts the header row (height 0 for now) at its top. */
    protected abstract T createRefreshableView(Context context, LoadingLayout header);

    /** True when the view shows its first row from the very top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row down to the very bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** The texts of both rows. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the row above the list (includeStart) and/or the one below it (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.layouts.add(headerLayout);
        }
        if (includeEnd) {
            proxy.layouts.add(footerLayout);
        }
        return proxy;
    }

    /** True while the row above the list is open, i.e. when a refresh came from pulling down. */
    public boolean isHeaderShown() {
        return headerLayout.getVisibleHeight() > 0;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = PULL_NONE;
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (pulling == PULL_NONE && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && isReadyForPullStart()) {
                        pulling = PULL_START;
                    } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
                        pulling = PULL_END;
                    }
                }
                break;
            default:
                break;
        }
        return pulling != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == PULL_NONE) {
            return false;
        }
        LoadingLayout layout = pulling == PULL_START ? headerLayout : footerLayout;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float travel = pulling == PULL_START ? event.getY() - initialY : initialY - event.getY();
                pullDistance = (int) Math.max(0, travel / 2);
                layout.pull(pullDistance, refreshHeight);
                break;
            case MotionEvent.ACTION_UP:
                pulling = PULL_NONE;
                if (pullDistance >= refreshHeight) {
                    refreshing = true;
                    layout.refreshing(refreshHeight);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    } else {
                        onRefreshComplete();
                    }
                } else {
                    layout.reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = PULL_NONE;
                layout.reset();
                break;
            default:
                break;
        }
        return true;
    }

    /** Passes each text to the chosen rows. */
    private static class LoadingLayoutProxy implements ILoadingLayout {
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : layouts) {
                layout.setLastUpdatedLabel(label);
            }
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : layouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }
    }
}
