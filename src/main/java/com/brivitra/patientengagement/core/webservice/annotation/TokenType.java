/*
 * Declares a single token kind, which names the Authorization scheme.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of token a user holds; MyChart is sent as "Authorization: MyChart &lt;token&gt;".
 */
public enum TokenType {
    MyChart
}
