/*
 * Callbacks for a selected result, selected link text, and loading more; the adapter calls
 * onLoadMore when binding its last row.
 */
package com.brivitra.patientengagement.testresults.listeners;

import com.brivitra.patientengagement.testresults.models.TestResult;

public interface TestResultListener {
    void onResultSelected(TestResult testResult);
    void onLinkSelected(String text);
    void onLoadMore();
}
