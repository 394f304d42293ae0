/*
 * Part of the stand-in for PullToRefresh (com.handmark.pulltorefresh.library; no registry serves
 * it): the row that appears as the list is pulled, with a spinner and the texts of ILoadingLayout.
 * Its height follows the pull; at rest it is 0, so nothing shows.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a row with a small spinner and two texts whose height follows the pull. Unlike the
 * library's loading layouts, it has no turning or flipping image, and its release and refreshing
 * texts are fixed here rather than taken from string resources.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final ProgressBar progress;
    private final TextView label;
    private final TextView lastUpdated;
    private CharSequence pullLabel;
    private CharSequence releaseLabel = "释放开始刷新";
    private CharSequence refreshingLabel = "正在刷新";
    private int state = STATE_PULL;

    /** atStart: the row above the list (its content sits at its bottom edge), else the one below. */
    LoadingLayout(Context context, CharSequence pullLabel, boolean atStart) {
        super(context);
        this.pullLabel = pullLabel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL | (atStart ? Gravity.BOTTOM : Gravity.TOP));
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_VERTICAL;
        progressParams.rightMargin = pad;
        addView(progress, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setText(pullLabel);
        texts.addView(label);
        lastUpdated = new TextView(context);
        lastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        lastUpdated.setVisibility(GONE);
        texts.addView(lastUpdated);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    int getVisibleHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params == null ? 0 : params.height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** Follows the finger; past the threshold the row says that releasing will refresh. */
    void pull(int height, int threshold) {
        setVisibleHeight(height);
        show(height >= threshold ? STATE_RELEASE : STATE_PULL);
    }

    void refreshing(int height) {
        setVisibleHeight(height);
        show(STATE_REFRESHING);
    }

    void reset() {
        setVisibleHeight(0);
        show(STATE_PULL);
    }

    private void show(int newState) {
        state = newState;
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        label.setText(state == STATE_REFRESHING ? refreshingLabel
                : state == STATE_RELEASE ? releaseLabel : pullLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence text) {
        lastUpdated.setText(text);
        lastUpdated.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        show(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        show(state);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        show(state);
    }
}
