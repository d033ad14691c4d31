/*
 * Listens to touches on a PDF page image: the inherited pinch-to-zoom handler transforms the
 * image, and this class then toggles the scroll flag shared by every PdfViewer. Each event is
 * passed first to a scale detector that tracks whether a pinch is under way, then to the
 * superclass, and only then is the image matrix read. A zoomed page, or a two-finger pinch in
 * progress, turns list scrolling off, and anything else turns it back on.
 */
package com.elvinor.androdpdf;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

/**
 * A Touch handler class to handle touch relative to ImageView
 * 
 */
public class ImageMatrixTouchPdfHandler extends ImageMatrixTouchHandler {
	boolean pinching=false;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Horizontal scale of the image matrix at or above which the page counts as zoomed.
	 */
	private final float SCALE_THRESHOLD_PINCH = 1.3f;
	
	public ImageMatrixTouchPdfHandler(Context context) {
		super(context);
		setDragOnPinchEnabled(false);
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener(){
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				pinching=true;
				return true;
			}
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				pinching=true;
				return true;
			}
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				pinching=false;
			}			
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The detector must see the event before the checks below, so that the pinching flag
		// already reflects this event.
		mScaleGestureDetector.onTouchEvent(event);
		super.onTouch(view, event);
		float[] values = new float[9];
		Matrix m = getImageMatrixCorrector().getMatrix();
		m.getValues(values);
		// For example, after a zoom to 1.5 the list stays locked; at 1.0 the result depends on the
		// pinch check in the next branch.
		if(values[Matrix.MSCALE_X]>=SCALE_THRESHOLD_PINCH){
			PdfViewer.disableScroll();
			return true;
		} else if(pinching && event.getPointerCount()==2) {
			PdfViewer.disableScroll();
			return true;
		} else {
			PdfViewer.enableScroll();
		}
		// Every branch returns true, so the image consumes every touch it receives.
		return true;
	}
}
