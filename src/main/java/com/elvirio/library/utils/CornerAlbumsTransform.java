/*
 * Glide bitmap transformation that rounds the corners of a loaded image by one fixed radius, with
 * the choice of corners set by the flags it passes to BitmapUtils.roundedCorners.
 */
package com.elvirio.library.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CornerAlbumsTransform extends BitmapTransformation {
    private static final String ID = "CornerAlbumsTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    public CornerAlbumsTransform(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                               int outHeight) {
        // The requested output width and height are ignored; only the pool, source bitmap and
        // radius reach the helper, with the flag pattern false, true, false, true.
        return BitmapUtils.roundedCorners(pool, toTransform, roundingRadius, false, true, false, true);
    }

    /**
     * Equality, hash and disk key all depend on the radius alone, so Glide's caches share one
     * result for equal radii, while the ID keeps these entries apart from CornerTransform's.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CornerAlbumsTransform) {
            CornerAlbumsTransform other = (CornerAlbumsTransform) o;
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
        // The radius goes in as four big-endian bytes after the ID bytes; radius 16 adds 00 00 00
        // 10.
        messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
    }
}
