package com.brivitra.patientengagement.core.webservice;

/**
 * Interface for an action that should be performed if there as an error during the web service call.
 */
public interface OnWebServiceErrorListener {

    /**
     * Action to perform if there as an error during the web service call.
     *
     * @param e The exception that occurred during the web service call
     */
    void onError(WebServiceFailedException e);
}
