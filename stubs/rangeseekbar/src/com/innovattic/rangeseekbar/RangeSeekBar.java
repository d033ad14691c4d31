/*
 * Stand-in for the RangeSeekBar library (com.innovattic.rangeseekbar), which no registry serves:
 * a bar with two thumbs, a lower and an upper value on 0..1000, moved by dragging the nearer one.
 */
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface SeekBarChangeListener {
        void onStartedSeeking();

        void onStoppedSeeking();

        void onValueChanged(int minThumbValue, int maxThumbValue);
    }

    private static final int MAX = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minThumbValue = 0;
    private int maxThumbValue = MAX;
    private boolean draggingMin;
    private SeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMinThumbValue() {
        return minThumbValue;
    }

    public void setMinThumbValue(int value) {
        minThumbValue = Math.max(0, Math.min(value, maxThumbValue));
        invalidate();
    }

    public int getMaxThumbValue() {
        return maxThumbValue;
    }

    public void setMaxThumbValue(int value) {
        maxThumbValue = Math.min(MAX, Math.max(value, minThumbValue));
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float xOf(int value) {
        return radius() + (getWidth() - 2 * radius()) * value / MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        int value = Math.round(Math.max(0, Math.min(1, (event.getX() - r) / Math.max(1, getWidth() - 2 * r))) * MAX);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - minThumbValue) < Math.abs(value - maxThumbValue)
                        || value < minThumbValue;
                if (listener != null) {
                    listener.onStartedSeeking();
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    setMinThumbValue(value);
                } else {
                    setMaxThumbValue(value);
                }
                if (listener != null) {
                    listener.onValueChanged(minThumbValue, maxThumbValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStoppedSeeking();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(y / 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawLine(xOf(minThumbValue), y, xOf(maxThumbValue), y, paint);
        canvas.drawCircle(xOf(minThumbValue), y, radius(), paint);
        canvas.drawCircle(xOf(maxThumbValue), y, radius(), paint);
    }
}
