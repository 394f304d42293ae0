/*
 * Custom view that draws the 28 index entries in equal vertical cells and maps a finger's height
 * to the entry under it. The touch handler keeps the chosen index, which onDraw colours after
 * invalidate. It reports each change to the listener and mirrors it in the optional dialog
 * TextView.
 */
package com.dorrorel.im.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：从上到下画 "☆"、A-Z、"#"，手指按住或滑动时回调当前字母，
 * 并把字母显示在 setTextView 传入的提示框里（抬起后隐藏）。
 */
public class SideBar extends View {

    /**
     * 索引字母，与好友/传送门列表的 sortLetters 一致："☆" 为 VIP，其余为拼音首字母或 "#"。
     */
    public static final String[] LETTERS = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * 当前按住的字母下标，-1 表示没有按住。
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示当前字母的提示框。
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Before layout the size is zero, and so would be the cell height below.
        if (height == 0 || width == 0) {
            return;
        }
        // 每个字母占的高度，字号不超过 12sp，也不超过格子高度
        float singleHeight = (float) height / LETTERS.length;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        // Example: a 560 px tall bar gives 20 px cells; at a density where 12sp is 36 px, the text
        // size is capped at 18 px.
        if (textSize > singleHeight * 0.9f) {
            textSize = singleHeight * 0.9f;
        }
        for (int i = 0; i < LETTERS.length; i++) {
            // reset clears the previous entry's colour before each letter is set up again.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(textSize);
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Centres the baseline in its cell: with 20 px cells and 18 px text, letter 0 sits at
            // 10 + 6 = 16.
            float yPos = singleHeight * i + singleHeight / 2f + textSize / 3f;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int oldChoose = choose;
        // 按手指所在高度换算成字母下标
        int c = (int) (event.getY() / getHeight() * LETTERS.length);

        // Example: on a 560 px bar, y = 45 gives 45 / 560 * 28 = 2.25, truncated to 2, which is
        // "B". Lifting or cancelling the touch clears the highlight and hides the dialog.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#33000000"));
            // Further moves within the same cell send nothing. An index outside 0..27, from a
            // finger dragged past the bar, is skipped, and the last letter stays highlighted.
            if (oldChoose != c && c >= 0 && c < LETTERS.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[c]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = c;
                invalidate();
            }
        }
        // Returning true consumes every event, so the bar receives the whole gesture through
        // ACTION_UP.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 触摸的字母改变时回调，s 为 "☆"、"A"-"Z" 或 "#"。
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
