package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra HTTP headers sent with the web page's GET loads. None by default.
 */
final class HttpHeaderFieldsManager {

    private static final HttpHeaderFieldsManager instance = new HttpHeaderFieldsManager();

    private final Map<String, String> headers = new HashMap<>();

    private HttpHeaderFieldsManager() {
    }

    static HttpHeaderFieldsManager getInstance() {
        return instance;
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
