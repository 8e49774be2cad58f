/*
 * The key of UrlProvider's map, and the argument IPEEncounter.getUrl takes.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of base URL a web service can be sent to.
 */
public enum UrlType {
    Interconnect
}
