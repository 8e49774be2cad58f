/*
 * Counts outstanding icon loads in pending. load sets it to the list size and starts one
 * ImageLoader request per feature; each answer decrements it, and reaching zero posts the callback
 * to the main thread. Because pending is shared, load must not run again before the previous
 * call's callback.
 */
package com.brivitra.patientengagement.mychartnow.loaders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.mychartnow.models.Feature;

import java.util.List;

/**
 * Loads the features' icons through ImageLoader and keeps each loaded one on its feature. The
 * callback comes once, on the main thread, after every icon has loaded or failed; for an empty list
 * too.
 */
public class FeatureLoader {
    private final LoadCallback callback;
    private int pending;

    public FeatureLoader(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * ImageLoader answers on the main thread, so the count needs no lock.
     */
    public void load(Context context, List<Feature> features) {
        pending = features.size();
        // With no features nothing would ever decrement the count, so finish is called here
        // directly.
        if (pending == 0) {
            finish();
        }
        for (final Feature feature : features) {
            ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                    feature.setCachedIcon(drawable);
                    // With three features pending starts at 3, and the third answer, success or
                    // failure, takes it to 0 and finishes.
                    onFeatureDone();
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                    onFeatureDone();
                }
            });
        }
    }

    private void onFeatureDone() {
        if (--pending == 0) {
            finish();
        }
    }

    private void finish() {
        // Posted rather than called directly, so the callback always comes later, even when load
        // runs on the main thread with an empty list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFeaturesLoaded();
            }
        });
    }

    public interface LoadCallback {
        void onFeaturesLoaded();
    }
}
