/*
 * Loads a provider photo for a patient through ImageLoader and shows it when it arrives. loadImage
 * clears the current image and remembers the URL. The callback compares that stored URL with the
 * one its own call was made for, so in a recycled list row a late answer for an earlier item is
 * dropped.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Shows a provider's photo loaded through ImageLoader. A recycled view only shows the image it
 * asked for last.
 */
public class ProviderImageView extends AppCompatImageView {
    /**
     * The URL passed to the newest loadImage call. Callbacks whose url differs from it are stale.
     */
    private String requestedUrl;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(IImageDataSource source, final String url, PatientContext patientContext) {
        requestedUrl = url;
        // Cleared first so the previous item's photo does not show while loading.
        setImageDrawable(null);
        ImageLoader.loadImageForPatient(getContext(), source, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource loadedSource) {
                // Example: loadImage(A) then loadImage(B) on the same view; A's late answer finds
                // requestedUrl set to B and is ignored. The url is only used for this check and is
                // not handed to the loader.
                if (StringUtils.equalsNullSafe(url, requestedUrl)) {
                    setImageDrawable(drawable);
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource failedSource) {
            }
        }, patientContext);
    }
}
