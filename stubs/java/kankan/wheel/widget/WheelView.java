/*
 * Stand-in for kankan.wheel.widget.WheelView of android-wheel, in the form the cascade city picker
 * uses (with setShadowColor); no registry serves it. Draws the adapter's items as a vertical wheel
 * with the current item between two lines in the middle. Dragging steps the current item up or
 * down, a fling moves it further, and a tap above or below the middle moves to the tapped row.
 * Every change of the current item, also from setCurrentItem, is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

    private ArrayWheelAdapter<?> viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint textPaint;
    private final Paint linePaint;
    private final int itemHeight;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    /** Drag distance not yet turned into a step, drawn as the wheel's shift from rest. */
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(18 * scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (textPaint.getTextSize() * 2);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFAAAAAA);
        linePaint.setStrokeWidth(Math.max(1, density));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setShadowColor(0xFF111111, 0x00AAAAAA, 0x00AAAAAA);
    }

    /** Colours of the shading over the top and bottom rows, from the edge towards the middle. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /**
     * Only an ArrayWheelAdapter is accepted here, where android-wheel's WheelView takes any
     * WheelViewAdapter.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        int count = getItemsCount();
        // Keeps the index inside the new items; the listeners hear of changes made afterwards.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item; an index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (index < 0 || index >= count || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, textPaint.measureText(viewAdapter.getItemText(i).toString()));
        }
        int width = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = centerY();
        float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        int count = getItemsCount();
        if (count > 0) {
            textPaint.setColor(viewAdapter.getTextColor());
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = -(metrics.ascent + metrics.descent) / 2f;
            float room = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= count) {
                    continue;
                }
                CharSequence text = TextUtils.ellipsize(viewAdapter.getItemText(index), textPaint, room,
                        TextUtils.TruncateAt.END);
                canvas.drawText(text, 0, text.length(), centerX, centerY + i * itemHeight + offset + baseline,
                        textPaint);
            }
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, width - getPaddingRight(), top, linePaint);
        canvas.drawLine(getPaddingLeft(), bottom, width - getPaddingRight(), bottom, linePaint);
        topShadow.setBounds(0, 0, width, (int) top);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, (int) bottom, width, getHeight());
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // A wheel inside a scrolling screen keeps the gesture for itself.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    drag(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // A fling goes on for about a quarter of a second at the release speed.
                    int steps = Math.abs(velocity) > minFlingVelocity
                            ? -Math.round(velocity * 0.25f / itemHeight) : 0;
                    target = currentItem + steps;
                } else {
                    target = currentItem + Math.round((event.getY() - centerY()) / itemHeight);
                    performClick();
                }
                // The current item jumps straight to the target with no scrolling animation,
                // unlike android-wheel's WheelView, which scrolls there and then settles on the
                // item.
                setCurrentItem(Math.max(0, Math.min(getItemsCount() - 1, target)));
                endGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Shifts the wheel; each half item dragged past the middle steps to the next item. */
    private void drag(float dy) {
        int count = getItemsCount();
        offset += dy;
        while (offset > itemHeight / 2f && currentItem > 0) {
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2f && currentItem < count - 1) {
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        invalidate();
    }

    private void endGesture() {
        dragging = false;
        offset = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        invalidate();
    }
}
