/*
 * Describes a configurable web call. A caller sets the URL, parameters, headers, authorization,
 * user agent and processors, attaches the two listeners, then calls execute once the chain is
 * complete. The request processor decides how parameters are sent. The response processor turns
 * the body into T for the complete listener.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

/**
 * A web service call as the factories build it. Every setter returns the service so calls can be
 * chained; execute() sends it.
 */
public interface IWebService<T> {
    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> completeListener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener errorListener);

    IWebService<T> addParameter(String key, Object value);

    IWebService<T> addHeader(String name, String value);

    IWebService<T> setUrl(String urlString);

    String getUrl();

    IWebService<T> setRequestProcessor(IWebRequestProcessor processor);

    IWebService<T> setResponseProcessor(IWebResponseProcessor<T> processor);

    IWebService<T> setAuthorization(String authorization);

    IWebService<T> setUserAgent(String userAgent);

    /**
     * Sends the request; the result or the error reaches the listeners on the main thread.
     */
    void execute();
}
