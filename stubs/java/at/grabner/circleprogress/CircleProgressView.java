/*
 * Stand-in for at.grabner.circleprogress.CircleProgressView (not served by a registry). A ring
 * gauge: a grey rim with a coloured arc from the top, clockwise, for value / maxValue, and the
 * value in the middle (through the DecimalFormat) with the unit "%" right of it at the bottom.
 * setValueAnimated moves the value there over the given time.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

    /**
     * This stub always shows "%" as the unit, unlike the library's view, which takes its unit
     * through setUnit.
     */
    private static final String UNIT = "%";

    private float maxValue = 100;
    private float value;
    private TextMode textMode = TextMode.VALUE;
    private UnitPosition unitPosition = UnitPosition.RIGHT_BOTTOM;
    private DecimalFormat decimalFormat = new DecimalFormat("0");
    private ValueAnimator animator;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0xFFDDDDDD);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF3F9FE0);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(36 * scaledDensity);
        unitPaint.setColor(0xFF333333);
        unitPaint.setTextSize(18 * scaledDensity);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        if (animator != null) {
            animator.cancel();
        }
        this.value = value;
        invalidate();
    }

    /** Moves the shown value from where it is now to value over durationMs. */
    public void setValueAnimated(float value, long durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleProgressView.this.value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Size of the value's text, in pixels. */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /** Size of the unit's text, in pixels. */
    public void setUnitSize(int unitSize) {
        unitPaint.setTextSize(unitSize);
        invalidate();
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setDecimalFormat(DecimalFormat decimalFormat) {
        this.decimalFormat = decimalFormat;
        invalidate();
    }

    public void setUnitPosition(UnitPosition unitPosition) {
        this.unitPosition = unitPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size * 0.08f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, 0, 360, false, rimPaint);
        float fraction = maxValue > 0 ? Math.max(0, Math.min(1, value / maxValue)) : 0;
        if (fraction > 0) {
            canvas.drawArc(arcBounds, -90, 360 * fraction, false, barPaint);
        }

        if (textMode == TextMode.VALUE) {
            String text = decimalFormat.format(value);
            float textWidth = textPaint.measureText(text);
            float unitWidth = unitPosition == UnitPosition.RIGHT_BOTTOM ? unitPaint.measureText(UNIT) : 0;
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = cy - (metrics.ascent + metrics.descent) / 2f;
            // Value and unit are centred together; the unit shares the value's baseline.
            float left = cx - (textWidth + unitWidth) / 2f;
            canvas.drawText(text, left, baseline, textPaint);
            if (unitPosition == UnitPosition.RIGHT_BOTTOM) {
                canvas.drawText(UNIT, left + textWidth, baseline, unitPaint);
            }
        }
    }
}
