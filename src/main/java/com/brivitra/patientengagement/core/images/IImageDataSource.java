package com.brivitra.patientengagement.core.images;

/**
 * Base data to generate an image.
 * If the image does not need to be cached consider implementing this.
 * Otherwise use {@link ICacheableImageDataSource} or {@link IProviderImageDataSource}
 */
public interface IImageDataSource {
    /**
     * URL of the image to be loaded
     * @return image URL
     */
    String getImageUrl();
}
