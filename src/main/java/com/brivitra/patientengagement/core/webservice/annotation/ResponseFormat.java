/*
 * WebProcessorProvider reads every response as JSON whatever this value is.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a response body is read: JSON is parsed into the response class.
 */
public enum ResponseFormat {
    JSON
}
