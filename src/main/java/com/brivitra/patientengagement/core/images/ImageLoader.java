/*
 * Loads drawables for image data sources and reports each result to a caller's listener. Sources
 * come either from a plain URL or, for providers with a photo, from the blob photo web service.
 * loadImageForPatient first runs shouldLoadSource, then looks in a shared LruCache under a key
 * from getCacheKey, and only on a miss dispatches a load. A wrapping ILoadingListener caches each
 * success and records each failure in a static set, and shouldLoadSource then rejects that URL or
 * provider id for the rest of the process. Keys carry an organization prefix, so the same URL is
 * cached once per organization. All state is static and shared by every caller.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashSet;

public class ImageLoader {

    /**
     * Requested only for provider sources without a photo, which are loaded by URL; every other
     * URL load passes a null size.
     */
    private static final Size defaultSize = new Size(400,400);
    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Example: a 256 MB heap gives maxMemoryKb 262144 and a cache of 32768 KB.
     */
    private static final int cacheSize = maxMemoryKb / 8; // 1/8th of the total vm
    private static URLImageWebServiceAPI urlImageApi = URLImageWebServiceAPI.getInstance();
    private static IBlobImageWebServiceAPI blobImageApi = GeneratedBlobImageWebServiceAPI.getInstance();
    /**
     * Entries are drawables keyed by getCacheKey. They are added only after a successful load, and
     * each counts its bitmap's size in KB against cacheSize.
     */
    private static LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
        // Counts in KB to match cacheSize: a 400 by 400 ARGB_8888 bitmap is 640000 bytes, counted
        // as 625.
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            return value.getBitmap().getByteCount() / 1024;
        }
    };
    /**
     * Only this class touches these private sets and it never removes from them, so a failed URL
     * or provider id is not retried while the process lives.
     */
    private static HashSet<String> failedUrls = new HashSet<>();
    private static HashSet<String> failedProviderPhotos = new HashSet<>();


    /**
     * Checks whether or not the image backed by the image data source can be loaded.
     * @param source The source of the image in question.
     * @param patientContext A patient context.
     * @return True if the image can be loaded; false otherwise.
     */
    public static boolean canLoad(IImageDataSource source, PatientContext patientContext) {
        // Delegates to shouldLoadSource, so the same checks gate both callers and
        // loadImageForPatient.
        return shouldLoadSource(source, patientContext);
    }

    /**
     * With a null patient context, canLoad rejects any provider source that has a photo, so such
     * sources fail at once.
     */
    public static void loadImage(Context context, final IImageDataSource source, final IImageLoaderListener listener) {
        loadImageForPatient(context, source, listener, null);
    }

    /**
     * The listener must be non-null; it is called synchronously when the checks fail or the cache
     * hits, and otherwise from the web service callbacks.
     */
    public static void loadImageForPatient(Context context, final IImageDataSource source, final IImageLoaderListener listener, PatientContext patientContext) {
        if( !canLoad(source, patientContext)) {
            listener.onImageLoadFailed(source);
            return;
        }

        // Only cacheable sources are looked up; other sources always go to the network and are
        // never stored.
        if (source instanceof ICacheableImageDataSource) {
            String key = getCacheKey((ICacheableImageDataSource)source);
            if (!StringUtils.isBlank(key)) {
                BitmapDrawable cachedBd = bitmapCache.get(key);
                if (cachedBd != null){
                    listener.onImageLoaded(cachedBd, source);
                    return;
                }
            }
        }

        // The key is taken at dispatch, so a drawable that arrives after the organization context
        // changed is stored under the organization it was loaded for.
        final String key = source instanceof ICacheableImageDataSource ? getCacheKey((ICacheableImageDataSource)source) : null;
        //put ourself on a listener so we can cache and fire the listener
        ILoadingListener ourListener = new ILoadingListener() {
            @Override
            public void onLoadSucceeded(BitmapDrawable loaded) {
                // A blank key means the source is not cacheable, so the drawable is passed on
                // without being stored.
                if (!StringUtils.isBlank(key)) {
                    bitmapCache.put(key, loaded);
                }
                listener.onImageLoaded(loaded, source);
            }

            @Override
            public void onLoadFailed() {
                // Failures are recorded under the same value shouldLoadSource checks, the provider
                // id for photos and the URL otherwise, so the next canLoad for this source returns
                // false.
                if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasProviderPhoto()) {
                    failedProviderPhotos.add(((IProviderImageDataSource)source).getProviderId());
                } else {
                    failedUrls.add(source.getImageUrl());
                }
                listener.onImageLoadFailed(source);
            }
        };

        //dispatch loading the image.
        dispatchLoad(context, source, ourListener, patientContext);
    }

    /**
     * Example: a cacheable URL source with a blank URL gets a null key and is rejected here before
     * its URL is examined.
     */
    private static boolean shouldLoadSource(IImageDataSource source, PatientContext patientContext) {
        if (source instanceof ICacheableImageDataSource) {
            // check that we have a key to use for cacheing
            String key = getCacheKey((ICacheableImageDataSource)source);
            if (StringUtils.isBlank(key)) {
                return false;
            }
        }
        if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasProviderPhoto()) {
            IProviderImageDataSource providerDataSource = (IProviderImageDataSource)source;
            // The feature check uses the patient context's organization, not the provider's, and a
            // missing context or organization rejects the photo.
            if (patientContext == null || patientContext.getOrganization() == null || !patientContext.getOrganization().supportsFeature(SupportedFeature.PROVIDER_PHOTOS)) {
                return false;
            }
            return !StringUtils.isBlank(providerDataSource.getProviderId())
                    && !failedProviderPhotos.contains(providerDataSource.getProviderId());
        } else {
            return !StringUtils.isBlank(source.getImageUrl())
                    && URLUtil.isValidUrl(source.getImageUrl())
                    && !failedUrls.contains(source.getImageUrl());
        }
    }

    /**
     * Uses the same branch test as shouldLoadSource, so a source is loaded by the same route it
     * was validated for.
     */
    private static void dispatchLoad(Context context, IImageDataSource source, ILoadingListener listener, PatientContext patientContext) {
        if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasProviderPhoto()) {
            if (patientContext != null) {
                loadProviderPhoto(context, (IProviderImageDataSource) source, patientContext, listener);
            } else {
                listener.onLoadFailed();
            }
        } else {
            loadFromUrl(context, source, listener);
        }
    }

    private static void loadFromUrl(final Context context, final IImageDataSource source, final ILoadingListener listener) {
        Size size = null;
        if (source instanceof IProviderImageDataSource) {
            size = defaultSize;
        }
        // A final copy is needed because size is assigned twice and the anonymous listener below
        // can only capture effectively final locals.
        final Size capturedSize = size;
        final WebService<BitmapUtil.DecodedBitmap> webService = urlImageApi.createImageRequest(source.getImageUrl(), size);
        webService.setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
            @Override
            public void onComplete(final BitmapUtil.DecodedBitmap result) {
                // A null result fails, a decoded bitmap succeeds, data that still needs decoding
                // is processed again at capturedSize, and any other state fails.
                if (result == null) {
                    listener.onLoadFailed();
                } else if (result.isDecoded()) {
                    BitmapDrawable bd = new BitmapDrawable(context.getResources(), result.getBitmap());
                    listener.onLoadSucceeded(bd);
                } else if (result.needsDecoding()) {
                    // decode the downloaded data again with the requested size
                    webService.setResponseProcessor(new ImageResponseProcessor(result, capturedSize));
                    // The complete listener is replaced before the second execute, so the rerun
                    // reports here instead of re-entering the outer handler; the error listener
                    // set below stays in place for both runs.
                    webService.setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
                        @Override
                        public void onComplete(BitmapUtil.DecodedBitmap bitmap) {
                            if (bitmap != null && bitmap.isDecoded()) {
                                BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap.getBitmap());
                                listener.onLoadSucceeded(bd);
                            } else {
                                listener.onLoadFailed();
                            }
                        }
                    });
                    webService.execute();
                } else {
                    listener.onLoadFailed();
                }
            }
        });
        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException wsf) {
                listener.onLoadFailed();
            }
        });
        webService.execute();
    }

    /**
     * The source's organization must be non-null: its id and isEnabled flag are sent as
     * OrganizationID and IsExternal, and a null drawable from the response counts as a failure.
     */
    private static void loadProviderPhoto(final Context context, IProviderImageDataSource source, final PatientContext patientContext, final ILoadingListener listener) {

        blobImageApi.createProviderBlobPhotoRequest(patientContext, source.getProviderId(), source.getOrganization().getOrganizationId(), source.getOrganization().isEnabled())
                .setCompleteListener(new OnWebServiceCompleteListener<ProviderBlobPhotoResponse>() {
                    @Override
                    public void onComplete(final ProviderBlobPhotoResponse result) {
                        if (result != null) {
                            BitmapDrawable bd = result.getBitmapDrawable(context);
                            if (bd != null) {
                                listener.onLoadSucceeded(bd);
                            } else {
                                listener.onLoadFailed();
                            }
                        } else {
                            listener.onLoadFailed();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException wsf) {
                        listener.onLoadFailed();
                    }
                })
                .execute();
    }

    /**
     * Example: with current organization A, URL u gives ORG|A|u and, with no current organization,
     * just u. A photo provider P gives ORG|B|Provider|P when its enabled organization is B,
     * ORG|A|Provider|P otherwise, and null with no organization.
     */
    static String getCacheKey(ICacheableImageDataSource dataSource) {
        String organizationId = null;

        if (ContextProvider.getInstance().getOrganizationContext() != null
                && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            organizationId = ContextProvider.getInstance().getOrganizationContext().getOrganization().getId();
        }

        if (dataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource) dataSource).hasProviderPhoto()) {
            IProviderImageDataSource providerDataSource = (IProviderImageDataSource)dataSource;
            if (StringUtils.isBlank(providerDataSource.getProviderId())) {
                return null;
            }
            String key = "Provider|" + providerDataSource.getProviderId();
            // The provider's organization replaces the current one only when enabled, and it must
            // be non-null here.
            if (providerDataSource.getOrganization().isEnabled()) {
                organizationId = providerDataSource.getOrganization().getOrganizationId();
            }
            if (!StringUtils.isBlank(organizationId)) {
                key = getOrganizationKeyPrefix(organizationId) + key;
            } else {
                // A provider key without any organization is refused, so shouldLoadSource rejects
                // that provider.
                return null;
            }
            return key;
        }
        else {
            String key = dataSource.getImageUrl();
            if (StringUtils.isBlank(key)) {
                return null;
            }
            if (!StringUtils.isBlank(organizationId)) {
                key = getOrganizationKeyPrefix(organizationId) + key;
            }
            return key;
        }
    }

    private static String getOrganizationKeyPrefix(String organizationId) {
        return "ORG|" + organizationId + "|";
    }



    /**
     * Internal callback from dispatchLoad back to the wrapper in loadImageForPatient, kept
     * separate so caching and failure tracking happen before the caller's listener runs.
     */
    private interface ILoadingListener {
        void onLoadSucceeded(BitmapDrawable loaded);
        void onLoadFailed();
    }
}
