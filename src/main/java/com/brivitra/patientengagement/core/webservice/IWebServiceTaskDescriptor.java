/*
 * The contract that WebServiceTask drives. It reads the URL, method and headers, writes the body
 * unless the method is GET, and parses the body only for a 2xx answer. It then calls exactly one
 * of deliverResult or deliverError on the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a WebServiceTask needs to run one HTTP exchange and hand its outcome back.
 */
interface IWebServiceTaskDescriptor<T> {
    String getUrl();

    String getHttpMethod();

    HashMap<String, String> getHeaders();

    long getContentLength();

    boolean isChunked();

    void writeRequestBody(OutputStream output) throws WebServiceFailedException;

    T parseResponse(InputStream stream, Map<String, List<String>> headers) throws WebServiceFailedException;

    void deliverResult(T result);

    void deliverError(WebServiceFailedException e);
}
