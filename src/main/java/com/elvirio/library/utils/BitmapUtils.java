package com.elvirio.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Bitmap helpers for the Glide transformations in this package.
 */
public class BitmapUtils {

    /**
     * Like Glide's TransformationUtils.roundedCorners, but only the corners whose flag is true are
     * rounded; the others stay square. The result has the source's size and comes from the pool.
     */
    public static Bitmap roundedCorners(BitmapPool pool, Bitmap inBitmap, int roundingRadius,
                                        boolean topLeft, boolean topRight,
                                        boolean bottomLeft, boolean bottomRight) {
        int width = inBitmap.getWidth();
        int height = inBitmap.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(inBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundingRadius, roundingRadius, paint);
        // Corners left out are painted over square with the same image.
        int r = roundingRadius;
        if (!topLeft) {
            canvas.drawRect(0, 0, r, r, paint);
        }
        if (!topRight) {
            canvas.drawRect(width - r, 0, width, r, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, height - r, r, height, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(width - r, height - r, width, height, paint);
        }
        canvas.setBitmap(null);
        return result;
    }
}
