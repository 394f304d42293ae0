/*
 * Touch handler for clickable spans. ACTION_DOWN records the span under the finger and highlights
 * it, MOVE drops the press when the finger leaves that span, UP clicks the recorded span, and
 * CANCEL clears the highlight. findSpan maps touch coordinates to a text offset. The two fields
 * carry the press from DOWN to the later events.
 */
package com.dorrorel.im.friend.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 让 TextView 里的 ClickableSpan 可以点击：按下时给被按的那段文字加上背景色，
 * 抬起时去掉背景并调用它的 onClick，移出或取消时只去掉背景。
 */
public class CircleMovementMethod extends BaseMovementMethod {
    /**
     * 按下时的背景色，资源 id（如 R.color.name_selector_color）。
     */
    private final int mPressedColorResId;
    /**
     * Span recorded at ACTION_DOWN; null when no press is active.
     */
    private ClickableSpan mPressedSpan;
    /**
     * Highlight added over the pressed span, kept so that release removes exactly this span.
     */
    private BackgroundColorSpan mBgSpan;

    public CircleMovementMethod(int pressedColorResId) {
        mPressedColorResId = pressedColorResId;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = findSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                int color = widget.getContext().getResources().getColor(mPressedColorResId);
                mBgSpan = new BackgroundColorSpan(color);
                buffer.setSpan(mBgSpan, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Leaving the pressed span ends the press; the method keeps returning true while the
            // press is still active.
            if (mPressedSpan != null && findSpan(widget, buffer, event) != mPressedSpan) {
                release(buffer);
            }
            return mPressedSpan != null;
        } else if (action == MotionEvent.ACTION_UP) {
            if (mPressedSpan != null) {
                // Kept locally because release clears mPressedSpan; the highlight is removed
                // before onClick runs.
                ClickableSpan span = mPressedSpan;
                release(buffer);
                span.onClick(widget);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            release(buffer);
        }
        // Other events, and touches that did not start on a span, go to BaseMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * 去掉按下时的背景色。
     */
    private void release(Spannable buffer) {
        if (mBgSpan != null) {
            buffer.removeSpan(mBgSpan);
            mBgSpan = null;
        }
        mPressedSpan = null;
        Selection.removeSelection(buffer);
    }

    /**
     * 找出触点下的 ClickableSpan，没有则返回 null。
     */
    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Converts view coordinates to layout coordinates by removing padding and adding the
        // current scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // Rejects touches in the empty space beside a line, which getOffsetForHorizontal would
        // otherwise snap to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        // When spans overlap at this offset, the first one returned wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
