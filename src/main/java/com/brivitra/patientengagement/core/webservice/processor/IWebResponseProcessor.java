/*
 * Contract for the receiving side: the Accept type to announce, and the conversion of the body
 * stream plus the response headers into T, failing with WebServiceFailedException.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a response body into the web service's result type.
 */
public interface IWebResponseProcessor<T> {
    String getAcceptType();

    T parseResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException;
}
