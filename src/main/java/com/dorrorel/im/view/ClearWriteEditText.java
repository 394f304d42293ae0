/*
 * EditText that keeps a clear icon in the right compound-drawable slot and shows or hides it as
 * focus and text change. A touch released over that slot clears the text.
 */
package com.dorrorel.im.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时在右侧显示清除图标，点一下清空内容。
 * 布局里给了 drawableRight 就用它作图标，否则用系统的清除图标。
 */
public class ClearWriteEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearWriteEditText(Context context) {
        super(context);
        init();
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, so a drawable set in the layout is taken over as the icon
        // and then hidden below.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // 图标与文字同高
            int size = (int) (getTextSize() * 1.2f);
            // Example: a 42 px text size gives a 50 px square icon.
            mClearDrawable.setBounds(0, 0, size, size);
        } else {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // The icon starts hidden, even when the layout set a drawable, until focus and text make
        // it visible.
        setClearIconVisible(false);
    }

    /**
     * 显示或隐藏右侧的清除图标，左、上、下的图标保持不变。
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在清除图标上就清空内容
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int x = (int) event.getX();
            // The icon lies between the total right padding, which includes the drawable, and the
            // plain padding. For width 600, padding 20 and a 48 px icon, x must fall between 532
            // and 580.
            boolean touchIcon = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (touchIcon) {
                setText("");
            }
        }
        // The event is still passed on, so the tap also places the cursor; the cleared text hides
        // the icon through onTextChanged.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mClearDrawable != null) {
            setClearIconVisible(focused && length() > 0);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会走到这里，那时图标还没准备好
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }
}
