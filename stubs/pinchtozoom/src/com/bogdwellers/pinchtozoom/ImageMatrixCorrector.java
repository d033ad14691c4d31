/* Stand-in for the PinchToZoom library, which no registry serves: see ImageMatrixTouchHandler. */
package com.bogdwellers.pinchtozoom;

import android.graphics.Matrix;

/** The image matrix that the touch handler keeps. */
public class ImageMatrixCorrector {
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }
}
