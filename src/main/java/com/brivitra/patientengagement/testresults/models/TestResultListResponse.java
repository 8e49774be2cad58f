/*
 * Gson model of one page: the results, and the trackers to send back for the next page. A missing
 * Results key reads as an empty list, and paging ends when NextLabMaps is null or empty.
 */
package com.brivitra.patientengagement.testresults.models;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One page of results, newest first, and where the next page starts; none is left when the
 * server sends no trackers.
 */
public class TestResultListResponse {
    @SerializedName("Results")
    private List<TestResult> results;
    @SerializedName("NextLabMaps")
    private IncrementalLoadingTracker[] nextLabMaps;

    public List<TestResult> getResults() {
        // Never null, so callers can addAll without checking.
        return results == null ? Collections.<TestResult>emptyList() : results;
    }

    /**
     * Sent back unchanged to get the next page.
     */
    public IncrementalLoadingTracker[] getNextLabMaps() {
        return nextLabMaps;
    }

    public boolean hasMoreResults() {
        // Null gives false, an empty array gives false, and a single tracker gives true.
        return nextLabMaps != null && nextLabMaps.length > 0;
    }
}
