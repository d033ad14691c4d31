/*
 * Stand-in for the PinchToZoom library (com.bogdwellers.pinchtozoom), which no registry serves:
 * two fingers zoom an ImageView's image around their middle (never below its size), one finger
 * moves a zoomed image, and so do two when drag on pinch is on.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private final ImageMatrixCorrector corrector = new ImageMatrixCorrector();
    private boolean dragOnPinch = true;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public ImageMatrixTouchHandler(Context context) {
    }

    public void setDragOnPinchEnabled(boolean enabled) {
        dragOnPinch = enabled;
    }

    public ImageMatrixCorrector getImageMatrixCorrector() {
        return corrector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        image.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = corrector.getMatrix();
        int pointers = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        float span = pointers < 2 ? 0 : (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            matrix.getValues(values);
            if (pointers >= 2 && lastSpan > 0) {
                float factor = Math.max(span / lastSpan, 1 / values[Matrix.MSCALE_X]);
                matrix.postScale(factor, factor, x, y);
            }
            if (pointers == 1 && values[Matrix.MSCALE_X] > 1 || pointers >= 2 && dragOnPinch) {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            image.setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastSpan = action == MotionEvent.ACTION_POINTER_UP ? 0 : span;
        return true;
    }
}
