/*
 * Builds plain GET requests for image URLs and hands out one lazily created instance through
 * getInstance. Each request carries the shared user agent and an ImageResponseProcessor for the
 * requested size, and the caller attaches listeners and executes it.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;

class URLImageWebServiceAPI {
    private static URLImageWebServiceAPI instance;

    static URLImageWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new URLImageWebServiceAPI();
        }
        return instance;
    }

    /**
     * The size goes unchanged to ImageResponseProcessor; ImageLoader passes null for every source
     * except a provider without a photo.
     */
    WebService<BitmapUtil.DecodedBitmap> createImageRequest(String url, Size size) {
        WebService<BitmapUtil.DecodedBitmap> webService = new WebService<>();

        webService.setUrl(url);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

        webService.setRequestProcessor(new GetRequestProcessor());

        webService.setResponseProcessor(new ImageResponseProcessor(size));

        return webService;
    }
}
