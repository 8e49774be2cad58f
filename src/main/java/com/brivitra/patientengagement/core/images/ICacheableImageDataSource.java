package com.brivitra.patientengagement.core.images;

/**
 * An image source whose loaded drawable ImageLoader keeps in its memory cache.
 */
public interface ICacheableImageDataSource extends IImageDataSource {
}
