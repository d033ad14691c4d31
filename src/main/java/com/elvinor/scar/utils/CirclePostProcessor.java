/*
 * Fresco postprocessor that paints the source through a clamped shader as a circle centred in
 * dest, its diameter equal to dest's shorter side.
 */
package com.elvinor.scar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.facebook.imagepipeline.request.BasePostprocessor;

/** Crops the decoded image to a circle. */
public class CirclePostProcessor extends BasePostprocessor {
    @Override
    public void process(Bitmap dest, Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Clears dest to transparent so the corners outside the circle stay empty.
        dest.eraseColor(0);
        new Canvas(dest).drawCircle(dest.getWidth() / 2f, dest.getHeight() / 2f, Math.min(dest.getWidth(), dest.getHeight()) / 2f, paint);
    }
}
