/*
 * Gson fills nextIndex from the server's NextIndex key, and instances go back in the next request
 * as they came.
 */
package com.brivitra.patientengagement.testresults.models;

import com.google.gson.annotations.SerializedName;

/**
 * Where the next page of results starts. The server hands it out with a page and gets it back
 * unchanged with the request for the next one.
 */
public class IncrementalLoadingTracker {
    @SerializedName("NextIndex")
    private int nextIndex;
}
