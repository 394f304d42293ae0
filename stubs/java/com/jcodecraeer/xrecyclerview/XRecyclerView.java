/*
 * Stand-in for com.jcodecraeer.xrecyclerview.XRecyclerView (not served by a registry). A support
 * RecyclerView whose adapter is wrapped as [refresh row][header views...][the app's items][footer
 * row]. Dragging down at the top opens the refresh row; released past its full height it stays
 * open and LoadingListener.onRefresh is called, until refreshComplete. When scrolling stops at the
 * end of a list longer than the screen, the footer shows "loading" and onLoadMore is called, until
 * loadMoreComplete (or refreshComplete). The app's adapter notifications are passed on with their
 * positions unchanged: the app itself adds the rows before its items (FriendAct notifies i+2).
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;

    private final StateRow refreshHeader;
    private final StateRow footer;
    private final List<View> headerViews = new ArrayList<View>();
    /** Height of the open refresh row; a pull this far (half the finger's travel) refreshes. */
    private final int refreshHeight;

    private Adapter innerAdapter;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingData;
    private boolean noMore;
    private float lastY = -1;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeader = new StateRow(context, Gravity.BOTTOM);
        refreshHeader.show(0, "下拉刷新", false);
        footer = new StateRow(context, Gravity.CENTER_VERTICAL);
        footer.show(0, "", false);
    }

    /**
     * Picks one of the library's animated indicators. This stand-in shows the platform's spinner
     * for every style, so the number changes nothing.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /** As setRefreshProgressStyle, for the footer. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
        }
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingData = false;
        updateFooter();
    }

    /** true opens the refresh row and calls onRefresh; false is refreshComplete. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshComplete();
        } else if (!this.refreshing && pullRefreshEnabled && loadingListener != null) {
            scrollToPosition(0);
            startRefresh();
        }
    }

    /** Closes the refresh row, and ends a load-more too. */
    public void refreshComplete() {
        refreshing = false;
        loadingData = false;
        refreshHeader.show(0, "下拉刷新", false);
        updateFooter();
    }

    public void loadMoreComplete() {
        loadingData = false;
        updateFooter();
    }

    private void startRefresh() {
        refreshing = true;
        // A refresh starts again from the first page, so there may be more again.
        noMore = false;
        updateFooter();
        refreshHeader.show(refreshHeight, "正在刷新...", true);
        loadingListener.onRefresh();
    }

    private void updateFooter() {
        if (loadingMoreEnabled && loadingData) {
            footer.show(ViewGroup.LayoutParams.WRAP_CONTENT, "正在加载...", true);
        } else if (loadingMoreEnabled && noMore) {
            footer.show(ViewGroup.LayoutParams.WRAP_CONTENT, "没有更多了", false);
        } else {
            footer.show(0, "", false);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    private boolean canPull() {
        return pullRefreshEnabled && loadingListener != null && !refreshing && isOnTop();
    }

    /** The refresh row (first of all) is laid out at the very top, so the list shows its start. */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move may come without a down, when a child took the down.
                if (lastY == -1) {
                    lastY = event.getRawY();
                }
                float dy = event.getRawY() - lastY;
                lastY = event.getRawY();
                int current = refreshHeader.getVisibleHeight();
                if (canPull() && (dy > 0 || current > 0)) {
                    int height = Math.max(0, current + (int) (dy / 2));
                    refreshHeader.show(height, height >= refreshHeight ? "释放立即刷新" : "下拉刷新", false);
                    if (height > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && refreshHeader.getVisibleHeight() > 0) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && refreshHeader.getVisibleHeight() >= refreshHeight && canPull()) {
                        startRefresh();
                    } else {
                        refreshHeader.show(0, "下拉刷新", false);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingData
                || noMore || refreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastPosition = getChildAdapterPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
        int itemCount = layoutManager.getItemCount();
        // The last item or the footer (which is 0 high and may not be laid out) is on screen, and
        // the list is longer than the screen.
        if (lastPosition >= itemCount - 2 && itemCount > layoutManager.getChildCount()) {
            loadingData = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    /** The refresh row and the footer: a spinner and a text, at a height set by show(). */
    private static class StateRow extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;

        StateRow(Context context, int verticalGravity) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_HORIZONTAL | verticalGravity);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressParams.rightMargin = pad;
            addView(progress, progressParams);
            label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addView(label);
            setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void show(int height, CharSequence text, boolean spinning) {
            label.setText(text);
            progress.setVisibility(spinning ? VISIBLE : GONE);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private int headersCount() {
            return 1 + headerViews.size();
        }

        private int innerCount() {
            return innerAdapter == null ? 0 : innerAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headersCount() + innerCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headersCount()) {
                return TYPE_HEADER_FIRST + position - 1;
            }
            int inner = position - headersCount();
            if (inner < innerCount()) {
                return innerAdapter.getItemViewType(inner);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(footer);
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + headerViews.size()) {
                return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_FIRST));
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - headersCount();
            if (position >= headersCount() && inner < innerCount()) {
                innerAdapter.onBindViewHolder(holder, inner);
            }
        }
    }
}
