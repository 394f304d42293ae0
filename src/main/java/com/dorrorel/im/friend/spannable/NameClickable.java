/*
 * A ClickableSpan for a name: a tap passes the stored position to the ISpanClick listener and does
 * nothing when the listener is null. Because updateDrawState does not call super, ClickableSpan's
 * default link colour and underline are replaced entirely.
 */
package com.dorrorel.im.friend.spannable;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的名字：点击时把自己在列表中的位置交给 ISpanClick。
 */
public class NameClickable extends ClickableSpan {
    private final ISpanClick mListener;
    private final int mPosition;

    public NameClickable(ISpanClick listener, int position) {
        mListener = listener;
        mPosition = position;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(mPosition);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // 名字用蓝色显示，不加下划线
        ds.setColor(Color.parseColor("#576b95"));
        ds.setUnderlineText(false);
    }
}
