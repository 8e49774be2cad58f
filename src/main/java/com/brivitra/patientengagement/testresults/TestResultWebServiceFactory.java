/*
 * Creates the results list web services without sending them; the caller attaches listeners and
 * executes. The paged and encounter variants take the trackers from the previous page's response,
 * which the list fragment passes as null for the first page, a flag for including other
 * organizations' results, and shouldLoadCachedH2GData as it stands. The encounter variant also
 * takes the encounter's csn and uci.
 */
package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

/**
 * Makes the results list calls; each is returned unsent.
 */
public interface TestResultWebServiceFactory {
    IWebService<TestResultListResponse> createListService(PatientContext context);

    IWebService<TestResultListResponse> createPagedService(PatientContext context, IncrementalLoadingTracker[] incrementalLoadingTracker,
                                                           boolean shouldShowExternal, boolean shouldLoadCachedH2GData);

    IWebService<TestResultListResponse> createEncounterService(EncounterContext context, IncrementalLoadingTracker[] incrementalLoadingTracker,
                                                               boolean shouldShowExternal, String encounterCsn, String encounterUci,
                                                               boolean shouldLoadCachedH2GData);
}
