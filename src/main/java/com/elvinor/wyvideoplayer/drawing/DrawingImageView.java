/*
 * An image view that shows the captured frame stretched to its bounds and, in onDraw, a separate
 * transparent stroke bitmap of the same size on top. Finger moves draw segments into the stroke
 * bitmap. In erase mode the CLEAR mode wipes stroke pixels back to transparent, so the frame shows
 * through again. compose renders the whole view over black, and saveBitmap writes that image as a
 * PNG through MediaStore.
 */
package com.elvinor.wyvideoplayer.drawing;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvinor.wyvideoplayer.widget.ElvinorVideoView;

import java.io.OutputStream;

/**
 * The captured frame with strokes drawn on it by finger: a pen of the chosen colour and width, or
 * an eraser that clears strokes. Saved to the phone's pictures, frame and strokes together.
 */
public class DrawingImageView extends AppCompatImageView {
    private Bitmap frame;
    /**
     * View-sized stroke layer. It is rebuilt on every size change, which discards any strokes
     * drawn before.
     */
    private Bitmap strokes;
    private Canvas strokeCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;
    private boolean eraseMode;

    public DrawingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(10);
        // FIT_XY stretches the frame to the view, so the frame and the strokes share the same
        // coordinates.
        setScaleType(ScaleType.FIT_XY);
    }

    /** The frame to draw on; without one the strokes go on black. */
    public void setImageBitmap(Bitmap frame, ElvinorVideoView videoView) {
        this.frame = frame;
        setImageBitmap(frame);
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    public void setBrushColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height during layout creates no layer, since Bitmap.createBitmap rejects
        // zero sizes.
        if (w > 0 && h > 0) {
            strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokes);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first sizing, touches are declined so that the event can go to other views.
        if (strokeCanvas == null) {
            return false;
        }
        // Set on every event, so switching to or from erase mode takes effect at the next touch.
        paint.setXfermode(eraseMode ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move draws only the newest segment and then restarts the path at the
                // current point, so strokes build up in the bitmap step by step without redrawing
                // the whole path.
                path.lineTo(event.getX(), event.getY());
                strokeCanvas.drawPath(path, paint);
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            // Up, cancel and any other action end the stroke.
            default:
                path = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes != null) {
            canvas.drawBitmap(strokes, 0, 0, null);
        }
    }

    /** The frame and the strokes, as the screen shows them. */
    public Bitmap compose() {
        // At least 1×1 pixels, since createBitmap refuses zero sizes before layout.
        Bitmap out = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        // draw runs onDraw, which paints the frame and then the strokes. The black fill shows
        // wherever neither covers.
        draw(canvas);
        return out;
    }

    /** Saves to the pictures; before Android 10 it asks for the storage permission first. */
    public void saveBitmap(Fragment fragment, ActivityResultLauncher<String> permission) {
        Context context = getContext();
        // From Android 10 on, inserting into MediaStore needs no permission. Below that, without
        // the grant it only launches the request and returns, so the caller has to save again
        // after the grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "drawing_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when no entry could be made, and then nothing is written.
        if (uri == null) {
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            compose().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write deletes the new entry, so no empty image is left in the pictures.
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
