package com.elvinor.scar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class ImageUtils {
    private ImageUtils() {

    }

    private static final String TAG = "ImageUtils";
    private static final String BASE_IMAGE_NAME = "i_prefix_";

    public static String savePicture(Context context, Bitmap bitmap, String filename) {
        // Written to the external cache dir with a fixed prefix, e.g. "abc" becomes
        // "i_prefix_abc.jpeg"; an existing file is deleted first so it is replaced.
        File file = getTemporalFile(context, filename + ".jpeg");
        if (file.exists())
            file.delete();
        FileOutputStream fileOutputStream = null;
        boolean written = false;
        try {
            fileOutputStream = new FileOutputStream(file.getPath());
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The bitmap is recycled on every path, including failure, so callers must not use it
            // after this call.
            if (!bitmap.isRecycled())
                bitmap.recycle();

            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // No path (null) when writing failed.
        return written ? file.getAbsolutePath() : null;
    }

    private static File getTemporalFile(Context context, String name) {
        File externalCacheDir = context.getExternalCacheDir();
        return new File(externalCacheDir, BASE_IMAGE_NAME + name);
    }


    public static void loadFrescoImageWithController(SimpleDraweeView target, String url, ControllerListener<ImageInfo> controllerListener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(controllerListener)
                .build();
        target.setController(draweeController);

    }

    public static void loadFrescoImage(SimpleDraweeView target, String url) {
        if (url == null || url.isEmpty()) {
            // A null or empty URL sets resource id -1 instead of starting a request.
            target.setActualImageResource(-1);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        // Passing the current controller lets Fresco reuse it rather than building everything from
        // scratch.
        DraweeController oldDraweeController = target.getController();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(oldDraweeController)
                .build();
        target.setController(draweeController);
    }

    public static void loadFrescoImageCroppedCircle(SimpleDraweeView target, String url) {
        // A null or empty URL leaves the view untouched, unlike loadFrescoImage.
        if (url == null || url.isEmpty())
            return;

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new CirclePostProcessor())
                .build();

        DraweeController oldDraweeController = target.getController();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(oldDraweeController)
                .build();
        target.setController(draweeController);
    }


    /**
     * Blocking network read; call off the main thread. Returns null on a malformed URL or I/O
     * failure.
     */
    public static Drawable createDrawableFromUrl(String url) {
        InputStream is = null;
        Drawable out = null;
        try {
            is = new URL(url).openStream();
            out = Drawable.createFromStream(is, null);
        } catch (java.net.MalformedURLException mue) {
            if (mue.getMessage() != null) {
                Log.e("ImageUtils URLException", mue.getMessage());
            }
        } catch (IOException ioe) {
            if (ioe.getMessage() != null) {
                Log.e("ImageUtils IO Exception", ioe.getMessage());
            }
        }
        // force close the stream
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                // ignore
            }
        }
        return out;
    }


    public static Drawable getScaledDrawableForCompoundDrawableTextView(int padding, Drawable drawable, TextView tv) {
        // Null inputs yield an empty BitmapDrawable, never null.
        if (drawable == null || tv == null)
            return new BitmapDrawable(Scar.getInstance().getResources(), "");
        // Square icon sized to the line height plus padding, e.g. 40 + 4 gives 44x44.
        int lHeight = tv.getLineHeight() + padding;
        // The drawable must be a BitmapDrawable, or this throws ClassCastException.
        Bitmap image = ((BitmapDrawable) drawable).getBitmap();
        return new BitmapDrawable(Scar.getInstance().getResources(), Bitmap.createScaledBitmap(image, lHeight, lHeight, true));
    }


    /**
     * Decode a bitmap from byte[], subsampled according to (reqWidth, reqHeight).
     * Returns null if the image can't be decoded.
     */
    public static Bitmap decodeByteArray(byte[] bytes, int reqWidth, int reqHeight) {
        try {

            BitmapFactory.Options ops = new BitmapFactory.Options();
            // First pass reads only the dimensions, without allocating pixels.
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, ops);
            // An outWidth or outHeight of -1 means the bytes could not be decoded.
            if (ops.mCancel || ops.outWidth == -1 || ops.outHeight == -1) {
                return null;
            }

            int originalWidth = ops.outWidth;
            // The decoder rounds inSampleSize down to a power of two and treats values below 1 as
            // 1. E.g. 4000x3000 to 1000x1000 gives min(4, 3) = 3, used as 2, so 2000x1500, never
            // smaller than requested. A zero request size throws, ending in null.
            ops.inSampleSize = Math.min(originalWidth / reqWidth, ops.outHeight / reqHeight);
            ops.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, ops);
        } catch (Throwable ex) {
            Log.w(TAG, "unable to decode image");
        }
        return null;
    }

    /**
     * Decode a bitmap from byte[] and center-crop the result to fit (reqWidth, reqHeight).
     * Returns null if the image can't be decoded or cropped.
     */
    public static Bitmap decodeByteArrayWithCenterCrop(byte[] bytes, int reqWidth, int reqHeight) {
        try {
            // A null from decodeByteArray makes centerCrop throw, which is caught and turned into
            // null.
            return centerCrop(decodeByteArray(bytes, reqWidth, reqHeight), reqWidth, reqHeight);
        } catch (Throwable ex) {
            Log.w(TAG, "unable to crop image");
        }
        return null;
    }

    /**
     * Crop the bitmap from center.
     *
     * @param originalBitmap Original bitmap.
     * @param newWidth       New width you want.
     * @param newHeight      New height you want.
     * @return The cropped bitmap.
     */
    public static Bitmap centerCrop(Bitmap originalBitmap, int newWidth, int newHeight) {
        return crop(originalBitmap, newWidth, newHeight, 0.5f, 0.5f);
    }


    /**
     * Crop the bitmap to the given size around a center point given as fractions of the original bitmap.
     *
     * @param originalBitmap       Original bitmap.
     * @param newWidth             New width you want.
     * @param newHeight            New height you want.
     * @param cropWidthPercentage  Horizontal position of the crop center, from 0 to 1.
     * @param cropHeightPercentage Vertical position of the crop center, from 0 to 1.
     * @return The cropped bitmap.
     */
    public static Bitmap crop(Bitmap originalBitmap, int newWidth, int newHeight, float cropWidthPercentage, float cropHeightPercentage) {
        // Checked before the bitmap is touched, so a bad fraction throws even when no resize is
        // needed.
        if (cropWidthPercentage < 0 || cropWidthPercentage > 1 || cropHeightPercentage < 0
                || cropHeightPercentage > 1) {
            throw new IllegalArgumentException("horizontalCenterPercent and verticalCenterPercent must be between 0.0f and "
                    + "1.0f, inclusive.");
        }

        int startX = 0;
        int startY = 0;
        int origWidth = originalBitmap.getWidth();
        int origHeight = originalBitmap.getHeight();

        // If no resize is needed, then don't resize.
        if (newWidth == origWidth && newHeight == origHeight) {
            // Returns the same instance, not a copy, when the size already matches.
            return originalBitmap;
        }

        Matrix matrix = new Matrix();
        float scaleX = newWidth / (float) origWidth;
        float scaleY = newHeight / (float) origHeight;
        // The larger scale makes the scaled region cover the target in both directions.
        float scale = Math.max(scaleX, scaleY);
        matrix.setScale(scale, scale);

        // Source region that scales to the target size. E.g. 2000x1500 to 1000x1000: scale 0.667,
        // region 1500x1500, start (250, 0), output 1000x1000.
        int scaledOrigWidth = Math.round(newWidth / scale);
        int scaledOrigHeight = Math.round(newHeight / scale);

        // The x,y of the center depend on the horizontal and vertical percentages.
        int centerX = (int) ((origWidth * cropWidthPercentage) - (scaledOrigWidth / 2));
        int centerY = (int) ((origHeight * cropHeightPercentage) - (scaledOrigHeight / 2));

        startX = centerX;
        startY = centerY;

        // Shorten the min and max possible x-coordinates of the bitmap to account for crops with off-center
        // percentages that might cause an overflow.
        int minXValue = Math.min(startX, origWidth - scaledOrigWidth);
        // Keeps the region inside the bitmap: start is clamped to between 0 and origWidth minus
        // the region width.
        startX = Math.max(minXValue, 0);

        // Shorten the min and max possible y-coordinates of the bitmap to account for crops with off-center
        // percentages that might cause an overflow.
        int minYValue = Math.min(startY, origHeight - scaledOrigHeight);
        startY = Math.max(minYValue, 0);
        // Crop the requested chunk.
        return Bitmap.createBitmap(originalBitmap, startX, startY, scaledOrigWidth, scaledOrigHeight, matrix, true);
    }


}
