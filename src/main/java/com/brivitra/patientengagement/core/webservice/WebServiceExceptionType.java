package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web service call failed.
 */
public enum WebServiceExceptionType {
    /**
     * The server could not be reached or the connection broke.
     */
    NETWORK_ERROR,
    /**
     * The server refused the session's token (HTTP 401 or 403).
     */
    UNAUTHORIZED,
    /**
     * The server answered with any other status outside 2xx.
     */
    SERVER_ERROR,
    /**
     * The answer could not be read into the expected result.
     */
    PARSE_ERROR
}
