package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told by ImageLoader when an image has loaded or has failed to load.
 */
public interface IImageLoaderListener {
    void onImageLoaded(BitmapDrawable drawable, IImageDataSource source);

    void onImageLoadFailed(IImageDataSource source);
}
