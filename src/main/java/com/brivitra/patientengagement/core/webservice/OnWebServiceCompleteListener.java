package com.brivitra.patientengagement.core.webservice;

/**
 * Interface for an action that should be performed when a web service completes successfully.
 *
 * @param <T> The type of result provided by the web service that completed successfully.
 */
public interface OnWebServiceCompleteListener<T> {

    /**
     * Action to perform on successful web service response.
     *
     * @param result The result of the web service.
     */
    void onComplete(T result);
}
