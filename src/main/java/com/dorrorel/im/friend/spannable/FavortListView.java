/*
 * TextView that only stores one ISpanClick listener for others to read back; it never calls the
 * listener itself.
 */
package com.dorrorel.im.friend.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 点赞人列表：文字由调用方拼好（每个名字一个 NameClickable），这里只保存名字的点击回调。
 */
public class FavortListView extends TextView {
    /**
     * Null until setSpanClickListener is called.
     */
    private ISpanClick mSpanClickListener;

    public FavortListView(Context context) {
        super(context);
    }

    public FavortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpanClickListener(ISpanClick listener) {
        this.mSpanClickListener = listener;
    }

    public ISpanClick getSpanClickListener() {
        return mSpanClickListener;
    }
}
