/*
 * Decodes images in two steps. readBitmap reads only the bounds, decodes small or unsized images
 * at once, and otherwise returns the bytes in a pending DecodedBitmap. decode later turns such a
 * pending result into a subsampled bitmap, and returns finished or failed results unchanged. A
 * caller checks needsDecoding to know whether the second step is required.
 */
package com.brivitra.patientengagement.core.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

/**
 * Decodes downloaded image bytes, scaled down to a requested size when they are larger.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes the bytes at once when no size is asked for or the image fits it; otherwise keeps
     * them for a sized decode. Bytes that are no image give a result that neither is decoded nor
     * needs decoding.
     */
    public static DecodedBitmap readBitmap(byte[] data, Size size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        // A failed bounds pass leaves non-positive sizes, so the result has neither a bitmap nor
        // bytes.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new DecodedBitmap(null, null);
        }
        // Both sides must fit. Example: with a 1000x1000 size, 800x600 is decoded now and 1200x600
        // is kept for later.
        if (size == null || (bounds.outWidth <= size.getWidth() && bounds.outHeight <= size.getHeight())) {
            return new DecodedBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), null);
        }
        return new DecodedBitmap(null, data);
    }

    /**
     * Decodes kept bytes with the largest power-of-two sample size that still covers the size.
     */
    public static DecodedBitmap decode(DecodedBitmap pending, Size size) {
        // Nothing is kept, so an already decoded or undecodable result is returned as it is.
        if (pending.data == null) {
            return pending;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pending.data, 0, pending.data.length, options);
        int sampleSize = 1;
        if (size != null) {
            // Doubles only while halving again still meets both target sides. Example: 4000x3000
            // into 900x700 goes to 2 (2000x1500), then 4 (1000x750); 8 would give 500x375, so 4 is
            // used. A null size keeps 1 and decodes at full size.
            while (options.outWidth / (sampleSize * 2) >= size.getWidth() && options.outHeight / (sampleSize * 2) >= size.getHeight()) {
                sampleSize *= 2;
            }
        }
        // Fresh options so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return new DecodedBitmap(BitmapFactory.decodeByteArray(pending.data, 0, pending.data.length, options), null);
    }

    /**
     * Either a decoded bitmap or the bytes still waiting for a sized decode.
     */
    public static class DecodedBitmap {
        private final Bitmap bitmap;
        /**
         * Set only in readBitmap results that still need a sized decode.
         */
        private final byte[] data;

        DecodedBitmap(Bitmap bitmap, byte[] data) {
            this.bitmap = bitmap;
            this.data = data;
        }

        public boolean isDecoded() {
            return bitmap != null;
        }

        public boolean needsDecoding() {
            return bitmap == null && data != null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
