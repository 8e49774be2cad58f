/*
 * One shared, mutable map from UrlType to base URL, reached through getInstance.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app-wide base URL of each URL type; a web service appends its "_YYYY" version and path to
 * it. The library sets it from its server setting when it starts.
 */
public class UrlProvider {
    private static final UrlProvider instance = new UrlProvider();

    /**
     * getUrl returns null for a type that was never set. setUrl overwrites any earlier value for
     * the same type.
     */
    private final Map<UrlType, String> urls = new EnumMap<>(UrlType.class);

    public static UrlProvider getInstance() {
        return instance;
    }

    private UrlProvider() {
    }

    public String getUrl(UrlType urlType) {
        return urls.get(urlType);
    }

    public void setUrl(UrlType urlType, String url) {
        urls.put(urlType, url);
    }
}
