package com.facebook.ads.redexgen.X;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Image file and stream helpers.
 */
public final class _0M {

    /**
     * Decodes the image file into a Bitmap that fits width x height, subsampled by a power of two.
     * With decodeOption set the result is then scaled down to fit exactly. Null where the file is
     * no image.
     */
    @Nullable
    public static Bitmap A03(String path, int width, int height, boolean decodeOption) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (width > 0 && height > 0
                && (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !decodeOption || width <= 0 || height <= 0
                || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void A07(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
