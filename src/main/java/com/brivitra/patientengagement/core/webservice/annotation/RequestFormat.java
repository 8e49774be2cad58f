/*
 * Chosen per request; WebProcessorProvider treats any value but Get as JSON.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a request is sent: JSON is a POST of the parameters as a JSON object, Get a GET without body.
 */
public enum RequestFormat {
    JSON,
    Get
}
