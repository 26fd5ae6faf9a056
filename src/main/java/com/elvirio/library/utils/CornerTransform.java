/*
 * Glide bitmap transformation that rounds corners by a fixed radius, passing
 * BitmapUtils.roundedCorners the flags false, false, true, true, the only difference from
 * CornerAlbumsTransform besides its ID.
 */
package com.elvirio.library.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CornerTransform extends BitmapTransformation {
    private static final String ID = "CornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    public CornerTransform(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                               int outHeight) {
        // Output width and height are not used; the bitmap keeps whatever size Glide delivered to
        // this step.
        return BitmapUtils.roundedCorners(pool, toTransform, roundingRadius, false, false, true, true);
    }

    /**
     * equals, hashCode and updateDiskCacheKey all key on the ID plus the radius, so transforms
     * with equal radii hit the same memory and disk cache entries.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CornerTransform) {
            CornerTransform other = (CornerTransform) o;
            return roundingRadius == other.roundingRadius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(roundingRadius));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Four big-endian bytes of the radius, so radius 8 appends 00 00 00 08 to the digest.
        messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
    }
}
