/*
 * Satisfies IWebRequestProcessor for a request that writes nothing: every body-related answer is
 * the empty one (null type, zero length, not chunked, no bytes written), and the method name is
 * fixed.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import java.io.OutputStream;
import java.util.Map;

/**
 * A GET request: no body, no content type, and the parameters are not sent.
 */
public class GetRequestProcessor implements IWebRequestProcessor {

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public void writeRequestBody(OutputStream output) {
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
