/*
 * Contract the web service layer uses to shape an outgoing request; an implementation such as
 * GetRequestProcessor names the method and describes, then writes, the body built from the
 * parameters it was given.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.OutputStream;
import java.util.Map;

/**
 * Turns a web service's parameters into the HTTP method, content type and body of its request.
 */
public interface IWebRequestProcessor {
    /**
     * May be null when the request has no body.
     */
    String getContentType();

    long getContentLength();

    boolean isChunked();

    void writeRequestBody(OutputStream output) throws WebServiceFailedException;

    void setParameters(Map<String, Object> parameters);

    String getHttpMethod();
}
